package callfilter.app.utils

import android.content.Context
import callfilter.app.R
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Talks to the app's number service. Its base address is the "server" string in the "Settings"
 * preferences, by default the service's site (R.string.server).
 */
object NumberService {
    private fun open(context: Context, path: String): HttpURLConnection {
        // A stored "server" wins over the default; the path is appended as is, so the base must
        // end with "/".
        val base = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("server", null) ?: context.getString(R.string.server)
        return URL(base + path).openConnection() as HttpURLConnection
    }

    /**
     * Sends the fields form-encoded; true when the service accepted them.
     */
    fun post(context: Context, path: String, fields: Map<String, String>): Boolean = try {
        // Keys and values are UTF-8 URL-encoded, so Cyrillic comments and "+" survive; "a b" goes
        // as "a+b".
        val body = fields.entries.joinToString("&") { URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8") }
        val connection = open(context, path)
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        connection.outputStream.use { it.write(body.toByteArray()) }
        // Any 2xx counts as accepted; other codes give false without throwing.
        connection.responseCode in 200..299
    } catch (e: IOException) {
        false
    }

    /**
     * Saves what the service serves at path into file; false when it can't be reached or answers
     * with an error, and then the file is not to be read.
     */
    fun download(context: Context, path: String, file: File): Boolean = try {
        val connection = open(context, path)
        // Any code but 200 gives false and leaves the file as it was.
        if (connection.responseCode == 200) {
            // Overwrites the file; a failure midway can leave it partly written, but the result is
            // then false.
            connection.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
            true
        } else false
    } catch (e: IOException) {
        false
    }
}
