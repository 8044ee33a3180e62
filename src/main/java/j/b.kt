package j

class b(
    val f: Int,
    val g: Int,
    val h: Int
) : Comparable<b> {
    init {
        // Each part must fit in 8 bits so packing them into one number loses nothing.
        require(f in 0..255 && g in 0..255 && h in 0..255) { "Version components are out of range: $f.$g.$h" }
    }
    // Packs the three components into one comparable number
    private val e: Int = (f shl 16) + (g shl 8) + h

    /**
     * Packed values stay at or below 0xFFFFFF, so subtracting cannot overflow; 1.4.20 packs to
     * 65536 + 1024 + 20 = 66580.
     */
    override fun compareTo(other: b): Int = e - other.e

    override fun equals(other: Any?): Boolean =
        (this === other) || ((other as? b)?.let { (this.e == it.e) } ?: false)

    override fun hashCode(): Int = e

    override fun toString(): String = "$f.$g.$h"

    companion object {
        val i: b = b(1, 4, 20)
    }
}
