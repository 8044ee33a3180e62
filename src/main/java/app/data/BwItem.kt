/*
 * One entry of the bwDB table, whose comment may be absent.
 */
package app.data

data class BwItem(
        val phone: String,
        val type: Int,
        var name: String,
        val comment: String? = null
)
