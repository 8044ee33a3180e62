package app.ui.bwlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import callfilter.app.R

import app.data.BwItem

import androidx.appcompat.widget.PopupMenu

// ViewHolder Describes an item view and metadata about its place within the RecyclerView.
class BwViewHolder(inflater: LayoutInflater, parent: ViewGroup, val adapter: BwListAdapter) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.bw_row, parent, false)) {

    // Get all child views
    val phoneView: TextView? = itemView.findViewById(R.id.textView_phone)
    val nameView:  TextView? =  itemView.findViewById(R.id.textView_name)
    val statusView: ImageView? = itemView.findViewById(R.id.imageView_status)
    val menuButton: ImageButton? = itemView.findViewById(R.id.imageButton)
    val moreButton: Button? = itemView.findViewById(R.id.button)

    // Shows the popup menu of an entry
    companion object {
        fun showBwPopupMenu(holder: BwViewHolder, view: View, entry: BwItem) {
            // open menu in popup window
            // The popup is created only when the menu button and its context exist; otherwise
            // every later step is skipped.
            val popup = holder.menuButton?.context?.let { PopupMenu(it, view) }
            // Fills the popup's menu from the layout before the listener is attached and the
            // popup is shown.
            popup?.let { it.menuInflater.inflate(R.menu.bl_list_menu, it.menu) }
            popup?.setOnMenuItemClickListener(BwMenuItemListener(holder, view, entry))
            // Shows the popup and throws when it cannot be shown without an anchor view.
            popup?.show()
        }
    }

}
