/*
 * A form that saves one personal-list entry. It creates a new entry in the list given by "type" (1
 * if absent), or, when "edit" is set, replaces the entry whose phone came in "phone". Saving
 * normalizes the number, deletes the old row when editing, inserts the new entry and closes the
 * form. A blank number only shows a toast.
 */
package callfilter.app.ui.bwlist

import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.data.BwDatabase
import app.data.BwItem
import callfilter.app.R

/**
 * Adds an entry of the list "type", or with "edit" replaces the entry "phone", "name".
 */
class addBWActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_bw)
        val edit = intent.getBooleanExtra("edit", false)
        val oldPhone = intent.getCharSequenceExtra("phone")?.toString()
        val type = intent.getIntExtra("type", 1)
        val phoneField = findViewById<EditText>(R.id.editPhone)
        val nameField = findViewById<EditText>(R.id.editName)
        if (edit) {
            // The fields are prefilled, so saving without changes writes the same entry back.
            phoneField.setText(oldPhone)
            nameField.setText(intent.getCharSequenceExtra("name"))
        }

        findViewById<Button>(R.id.saveButton).setOnClickListener {
            val typed = phoneField.text.toString()
            if (typed.isBlank()) {
                Toast.makeText(this, "Введите номер телефона", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Stored in the form that ScreeningService looks the list up with.
            val phone = PhoneNumberUtils.formatNumberToE164(typed, "RU") ?: typed.filter { it.isDigit() }
            val db = BwDatabase(this)
            // Deleting first means an edit that changes the number leaves no row under the old
            // number.
            if (edit) db.writableDatabase.delete("bwDB", "phone=?", arrayOf(oldPhone))
            db.insertBw(BwItem(phone, type, nameField.text.toString()), this)
            // The form closes only after a save; a blank number returns earlier and keeps it open.
            finish()
        }
    }
}
