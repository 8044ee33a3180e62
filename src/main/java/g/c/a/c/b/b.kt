package g.c.a.c.b

/**
 * Takes the value that StringUtils hands it when it makes a ref; nothing uses a result.
 */
object b {
    @JvmStatic
    fun E0(value: Any?) {
    }
}
