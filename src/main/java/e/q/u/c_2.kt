package e.q.u

class c_2 {
    /**
     * Marks a holder of a callback; it has no members.
     */
    interface b
}
