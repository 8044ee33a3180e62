/*
 * A three-part version, each part from 0 to 255, ordered and compared for equality through one
 * packed integer.
 */
package j

class KotlinVersion(
    val major: Int,
    val minor: Int,
    val patch: Int
) : Comparable<KotlinVersion> {
    init {
        // Limiting each part to 8 bits keeps the packed fields from overlapping.
        require(major in 0..255 && minor in 0..255 && patch in 0..255) { "Version components are out of range: $major.$minor.$patch" }
    }
    // Packs the three components into one comparable number
    private val version: Int = (major shl 16) + (minor shl 8) + patch

    /**
     * For example, 1.9.255 packs to 68095 and 1.10.0 to 68096, so 1.10.0 sorts after it.
     */
    override fun compareTo(other: KotlinVersion): Int = version - other.version

    override fun equals(other: Any?): Boolean =
        (this === other) || ((other as? KotlinVersion)?.let { (this.version == it.version) } ?: false)

    override fun hashCode(): Int = version

    override fun toString(): String = "$major.$minor.$patch"

    companion object {
        val CURRENT: KotlinVersion = KotlinVersion(1, 4, 20)
    }
}
