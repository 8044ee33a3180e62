package j.f

data class e_2<out T>(val a_4: Int, val b: T) {
    /**
     * equals and hashCode still come from the data class and compare both fields.
     */
    override fun toString(): String = "IndexedValue(index=$a_4, value=$b)"
}
