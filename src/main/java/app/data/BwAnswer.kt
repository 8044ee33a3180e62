/*
 * Immutable pair of an integer status and a who string.
 */
package app.data

data class BwAnswer(
        val status: Int,
        val who: String)
