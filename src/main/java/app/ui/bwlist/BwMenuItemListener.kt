/*
 * Handles the popup-menu choices for one personal-list row. Edit opens addBWActivity filled with
 * the row's shown phone, name and entry type. Delete removes the number from the bwDB table and
 * refreshes the list.
 */
package app.ui.bwlist

import android.content.Intent
import android.view.MenuItem
import android.view.View

import app.data.BwDatabase
import app.data.BwItem

import callfilter.app.R
import callfilter.app.ui.bwlist.addBWActivity

import androidx.appcompat.widget.PopupMenu

class BwMenuItemListener (private val holder: BwViewHolder, private val view: View, private val entry: BwItem): PopupMenu.OnMenuItemClickListener
{
    override fun onMenuItemClick(item: MenuItem?): Boolean
    {
        when(item!!.itemId) {
            R.id.editButton -> {
                val intent = Intent(view.context, addBWActivity::class.java)
                intent.putExtra("edit", true)
                intent.putExtra("phone", holder.phoneView?.text)
                intent.putExtra("name", holder.nameView?.text)
                intent.putExtra("type", entry.type)
                view.context.startActivity(intent)
            }
            R.id.deleteButton -> {
                val db = BwDatabase(view.context)
                db.writableDatabase.delete("bwDB", "phone=?", arrayOf(holder.phoneView?.text.toString()))
                // The list is reloaded for the entry's type before the removal is announced, so
                // the adapter already holds the shorter list.
                holder.adapter.setItemList(db.getItemsByType(entry.type))
                db.close()
                holder.adapter.notifyItemRangeRemoved(holder.adapterPosition, 1)
            }
        }
        return true
    }
}
