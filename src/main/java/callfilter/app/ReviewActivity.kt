/*
 * Sends one report about a number and reacts to the outcome. Each subclass only fixes the type
 * code and the title. onCreate builds the form, the send button posts on a background thread, and
 * the result comes back on the UI thread, which updates the personal list, shows a toast and
 * closes the screen.
 */
package callfilter.app

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.data.BwDatabase
import app.data.BwItem
import callfilter.app.utils.NumberService

/**
 * The report screens on the number "phone": type "1" spam (with a category), "5" safe, "3" unclear.
 * Once the service takes a spam or safe report, the number goes on the black or white list.
 */
open class ReviewActivity(private val type: String, private val titleText: String) : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review)
        title = titleText
        // The extra is read as a CharSequence, so a String extra also works, and a missing extra
        // becomes an empty string that the send button rejects.
        val phone = intent.getCharSequenceExtra("phone")?.toString() ?: ""
        findViewById<TextView>(R.id.textPhone).text = phone
        val category = findViewById<Spinner>(R.id.spinnerCategory)
        // Only the spam report has a category.
        if (type != "1") category.visibility = View.GONE
        val comment = findViewById<EditText>(R.id.editComment)
        val send = findViewById<Button>(R.id.sendButton)

        send.setOnClickListener {
            // Only the digits are sent; for example "+7 999 123-45-67" becomes "79991234567".
            val digits = phone.filter { it.isDigit() }
            if (digits.isEmpty()) {
                Toast.makeText(this, "Номер не указан", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val fields = mapOf("phone" to digits, "type" to type, "comment" to comment.text.toString(),
                "category" to if (type == "1") (category.selectedItemPosition + 1).toString() else "0")
            // Disabled while the request runs so a second tap can't send the report twice; it is
            // enabled again whatever the outcome.
            send.isEnabled = false
            Thread {
                // Runs off the UI thread because the post does blocking network I/O.
                val sent = NumberService.post(this, "report", fields)
                runOnUiThread {
                    send.isEnabled = true
                    if (sent) {
                        // The phone is stored as shown, not as the digits that were sent, and the
                        // unclear type "3" adds nothing to either list.
                        when (type) {
                            "1" -> BwDatabase(this).insertBw(BwItem(phone, 1, ""), this)
                            "5" -> BwDatabase(this).insertBw(BwItem(phone, 2, ""), this)
                        }
                        Toast.makeText(this, "Отзыв отправлен", Toast.LENGTH_SHORT).show()
                        // The screen closes only on success, so after a failure the user can try
                        // again with the same text.
                        finish()
                    } else {
                        Toast.makeText(this, "Не удалось отправить отзыв", Toast.LENGTH_SHORT).show()
                    }
                }
            }.start()
        }
    }
}

/**
 * Each subclass supplies the no-argument constructor that Android needs to create an activity.
 */
class addReview_negative : ReviewActivity("1", "Пожаловаться на номер")

class addReview_positive : ReviewActivity("5", "Безопасный номер")

class addReview_question : ReviewActivity("3", "Неясный номер")
