/*
 * Holds the views of one recent-call row, inflated from activity_row_recent, together with the
 * adapter, which the menu listeners reload and notify.
 */
package app.ui.recent

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import callfilter.app.R

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class RecentViewHolder(inflater: LayoutInflater, parent: ViewGroup, val adapter: CallAdapter) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.activity_row_recent, parent, false)) {

    /**
     * Both dates are computed once, when the holder is created, as dd.MM.yyyy strings. Yesterday
     * is now minus 86,400,000 ms, so a holder kept past midnight keeps the previous day's values.
     */
    val yesterdayDate = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date(System.currentTimeMillis() - (1000 * 60 * 60 * 24)))
    val todayDate = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date())

    var phoneView: TextView? = null
    var typeView:  TextView? = null
    var statusView: ImageView? = null
    var dateView: TextView? = null
    var menuButton: ImageButton? = null

    /**
     * Child views are looked up once, when the holder is built.
     */
    init {
        // get all views from row layout
        phoneView = itemView.findViewById(R.id.textView_phone)
        typeView = itemView.findViewById(R.id.textView_type)
        statusView = itemView.findViewById(R.id.imageView_status)
        dateView = itemView.findViewById(R.id.textView_date)
        menuButton = itemView.findViewById(R.id.imageButton)
    }

}
