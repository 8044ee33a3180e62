/*
 * Opens the popup menu for a recent-call row and picks which menu to inflate from the record's
 * type and the third character of its typeData.
 */
package app.ui.recent

import android.view.View

import callfilter.app.R

import androidx.appcompat.widget.PopupMenu

import app.data.PhoneRecord

class RecentMenuClickListener(private val holder: RecentViewHolder, private val entry: PhoneRecord): View.OnClickListener {
    override fun onClick(view: View?) {
        var menu = R.menu.recent_list_menu
        // Types "1" and "5" pick the lists menu when that character is "9"; any other type keeps
        // the default menu.
        when (entry.type) {
            "1" -> if (entry.typeData[2].toString() == "9") menu = R.menu.recent_list_menu_lists else menu = R.menu.recent_list_menu_blocked
            "5" -> if (entry.typeData[2].toString() == "9") menu = R.menu.recent_list_menu_lists else menu = R.menu.recent_list_menu_ok
        }

        val popup = holder.phoneView?.context?.let { PopupMenu(it, view!!) }
        popup?.let { it.menuInflater.inflate(menu, it.menu) }
        popup?.setOnMenuItemClickListener(RecentMenuItemListener(holder, entry, view!!))
        popup?.show()
    }
}
