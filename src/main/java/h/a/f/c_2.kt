package h.a.f

/**
 * Receives a value through d.
 */
interface c_2 {
    fun d(p0: Any)
}
