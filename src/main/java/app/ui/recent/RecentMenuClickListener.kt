package app.ui.recent

import android.view.View

import callfilter.app.R

import e.b.h.y

import app.data.PhoneRecord

class RecentMenuClickListener(private val holder: RecentViewHolder, private val entry: PhoneRecord): View.OnClickListener {
    override fun onClick(view: View?) {
        var popup: y? = null
        var menu = R.menu.recent_list_menu
        // For types "1" and "5", a third character of "9" in typeData picks the lists menu; other
        // types keep the default menu.
        when (entry.type) {
            "1" -> if (entry.typeData[2].toString() == "9") menu = R.menu.recent_list_menu_lists else menu = R.menu.recent_list_menu_blocked
            "5" -> if (entry.typeData[2].toString() == "9") menu = R.menu.recent_list_menu_lists else menu = R.menu.recent_list_menu_ok
        }

        holder.phoneView?.context?.let { y(it, view) }?.also { popup = it }
        popup?.let {e.b.g.f_2(it.a).inflate(menu, it.b)}
        // Throws when onClick is called with a null view.
        popup?.d = RecentMenuItemListener(holder, entry, view!!)
        popup?.c?.run { if (!f()) throw IllegalStateException("MenuPopupHelper cannot be used without an anchor") }
    }
}
