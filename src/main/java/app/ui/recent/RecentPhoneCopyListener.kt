/*
 * Copies the phone number shown in a recent-call row to the clipboard on a long press and shows a
 * short toast.
 */
package app.ui.recent

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Toast

class RecentPhoneCopyListener(private val holder: RecentViewHolder): View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        val clipboardManager = holder.itemView.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Телефон", holder.phoneView?.text)
        clipboardManager.setPrimaryClip(clip)
        Toast.makeText(v?.context, "Номер скопирован в буфер обмена", Toast.LENGTH_SHORT).show()
        // Returning true consumes the long press, so no ordinary click follows it.
        return true
    }
}
