package callfilter.app.receivers

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import app.data.BwDatabase
import app.data.BwItem

/**
 * The "Не блокировать" action of the "block this number?" notification: puts the number on the
 * white list and removes the question (id 33).
 */
class AddBWfromNotification : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val phone = intent.getStringExtra("phone")
        // Any other action, or a missing number, is ignored and the notification stays.
        if (intent.getStringExtra("action") == "addWhiteList" && phone != null) {
            // Stored as the extra gives it, with no name.
            BwDatabase(context).insertBw(BwItem(phone, 2, ""), context)
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(33)
            Toast.makeText(context, "Номер добавлен в личный белый список", Toast.LENGTH_SHORT).show()
        }
    }
}
