/*
 * Carries out the choice made in a recent-call row's popup menu. The list choices store the row's
 * shown number in the personal list and then reload the whole recent-calls list into the adapter.
 * The review and site choices open other activities with the number. Delete removes the record by
 * its timestamp. Every branch returns true, so the click counts as handled even for an id that no
 * branch matches.
 */
package app.ui.recent

import android.content.Intent
import android.net.Uri
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import callfilter.app.R
import callfilter.app.addReview_negative
import callfilter.app.addReview_positive
import callfilter.app.addReview_question

import androidx.appcompat.widget.PopupMenu

import app.data.BwDatabase
import app.data.BwItem
import app.data.PhoneRecord
import app.data.RecentCallsDatabase

class RecentMenuItemListener(private val holder: RecentViewHolder, private val entry: PhoneRecord, private val view: View): PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            // The number is stored as type 1 with an empty name. The full recent list is then
            // reloaded, and notifyDataSetChanged redraws every row.
            R.id.blackList -> {
                val db = BwDatabase(view.context)
                db.insertBw(BwItem(holder.phoneView?.text.toString(), 1, ""), view.context)
                Toast.makeText(view.context, "Номер добавлен в личный черный список", Toast.LENGTH_SHORT).show()
                val recentDb = RecentCallsDatabase(view.context)
                holder.adapter.setDataset(recentDb.getRecentCalls())
                recentDb.close()
                holder.adapter.notifyDataSetChanged()
            }
            // Same steps as blackList, but the number is stored as type 2.
            R.id.whiteList -> {
                val db = BwDatabase(view.context)
                db.insertBw(BwItem(holder.phoneView?.text.toString(), 2, ""), view.context)
                Toast.makeText(view.context, "Номер добавлен в личный белый список", Toast.LENGTH_SHORT).show()
                val recentDb = RecentCallsDatabase(view.context)
                holder.adapter.setDataset(recentDb.getRecentCalls())
                recentDb.close()
                holder.adapter.notifyDataSetChanged()
            }
            // blockButton and whiteButton pass the phone with the edit flag set; questionButton
            // below passes only the phone.
            R.id.blockButton -> {
                val intent = Intent(view.context, addReview_negative::class.java)
                intent.putExtra("edit", true)
                intent.putExtra("phone", holder.phoneView?.text)
                view.context.startActivity(intent)
            }
            R.id.whiteButton -> {
                val intent = Intent(view.context, addReview_positive::class.java)
                intent.putExtra("edit", true)
                intent.putExtra("phone", holder.phoneView?.text)
                view.context.startActivity(intent)
            }
            R.id.questionButton -> {
                val intent = Intent(view.context, addReview_question::class.java)
                intent.putExtra("phone", holder.phoneView?.text)
                view.context.startActivity(intent)
            }
            R.id.goToSite -> {
                var phoneNum = holder.phoneView?.text.toString()
                // A leading plus is removed so the site path holds digits only, for example
                // "+79001234567" becomes "79001234567".
                if (phoneNum.startsWith("+"))
                    phoneNum = phoneNum.substring(1)
                // The trimmed number becomes the final path segment of the site address, which is
                // opened with ACTION_VIEW.
                val address = Uri.parse("https://numbers.example/$phoneNum")
                val openLink = Intent(Intent.ACTION_VIEW, address)
                view.context.startActivity(openLink)
            }
            R.id.deleteButton -> {
                // Deletion matches on timestamp, so a record without one is left alone and nothing
                // changes.
                if (entry.timestamp != null){
                    val db = RecentCallsDatabase(view.context)
                    db.writableDatabase.delete("RecentCalls", "timestamp=?", arrayOf(entry.timestamp!!))
                    // Reloading before notifying keeps the adapter's count in step with the single
                    // removed row.
                    holder.adapter.setDataset(db.getRecentCalls())
                    db.close()
                    holder.adapter.notifyItemRangeRemoved(holder.adapterPosition, 1)
                }

            }
        }
        return true
    }
}
