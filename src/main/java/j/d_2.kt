package j

/**
 * Holds a, the marker c_2 keeps until its value is computed.
 */
object d_2 {
    val a = Any()
}
