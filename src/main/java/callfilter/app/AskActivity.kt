/*
 * Shows the number from the "phone" extra and offers three report buttons, each of which starts
 * its own ReviewActivity subclass and passes the same number on as "phone".
 */
package callfilter.app

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * Asks what to do with the unknown number "phone": each choice opens its report screen.
 */
class AskActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ask)
        // This may be null; the label then shows nothing, and the report screen turns the missing
        // number into an empty string.
        val phone = intent.getStringExtra("phone")
        findViewById<TextView>(R.id.textPhone).text = phone
        // Pairs each button id with the screen it opens, and one loop wires all three buttons the
        // same way.
        mapOf(R.id.negativeButton to addReview_negative::class.java, R.id.positiveButton to addReview_positive::class.java,
            R.id.questionButton to addReview_question::class.java).forEach { (button, screen) ->
            findViewById<Button>(button).setOnClickListener { startActivity(Intent(this, screen).putExtra("phone", phone)) }
        }
    }
}
