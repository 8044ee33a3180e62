/*
 * One JSON element that JsonClass parses into a mainDB row.
 */
package app.data

data class PhoneEntry (
        val id: String?,
        val phone: String?,
        val data: String?,
        val company: String?
)
