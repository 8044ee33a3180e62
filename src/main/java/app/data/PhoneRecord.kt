/*
 * One RecentCalls row, read by getRecentCalls and passed to updatePhoneRecord.
 */
package app.data

data class PhoneRecord(
        var phone: String,
        val date: String,
        var company: String,
        var type: String,
        var typeData: String,
        var timestamp: String? = null
)
