/*
 * Narrows TextWatcher to one callback that receives the watched view and its full text after each
 * edit.
 */
package app.telecom

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

abstract class TextChangeWatcher(private val textView: TextView) : TextWatcher {
    abstract fun onTextValueChanged(textView: TextView, value: String)

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable) {
        // Reads the stored view rather than s, turning its text into a String.
        onTextValueChanged(textView, textView.text.toString())
    }
}
