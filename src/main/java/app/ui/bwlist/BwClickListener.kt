package app.ui.bwlist

import android.view.View

import app.data.BwItem

/**
 * The type names the clicked part of the row: 0 the row, 1 the menu button, 2 the phone, 3 the
 * name, 4 the "more" button. Each opens the entry's popup menu.
 */
class BwClickListener(private val type: Int, private val holder: BwViewHolder, private val entry: BwItem) : View.OnClickListener {
    /**
     * The type is never read here: every part of the row opens the same popup menu.
     */
    override fun onClick(view: View) {
        BwViewHolder.showBwPopupMenu(holder, view, entry)
    }
}
