/*
 * Binds PhoneRecord items to RecentViewHolder rows. Each row shows an icon chosen by type, the
 * phone, the date with today and yesterday prefixes turned into words, and a label built from
 * typeData and company. Each bind also attaches menu and long-press listeners for that row's item.
 */
package app.ui.recent

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.data.PhoneRecord
import app.util.StringUtils
import callfilter.app.R

/**
 * items may be replaced through setDataset; the adapter only reads the current list and does not
 * notify RecyclerView of changes.
 */
class CallAdapter(var items: List<PhoneRecord>, private val activity: AppCompatActivity) : RecyclerView.Adapter<RecentViewHolder>() {
    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecentViewHolder, position: Int) {
        val item = items[position]

        // Set icon result
        when (item.type) {
            "1" -> { holder.statusView?.setImageResource(R.drawable.ic_negative) }
            "3" -> { holder.statusView?.setImageResource(R.drawable.ic_question) }
            "5" -> { holder.statusView?.setImageResource(R.drawable.ic_positive) }
            "0" -> { holder.statusView?.setImageResource(R.drawable.ic_question) }
        }
        holder.phoneView?.text = item.phone
        // Prefixes matching the holder's todayDate or yesterdayDate become "Сегодня," (today) and
        // "Вчера," (yesterday); other dates pass unchanged.
        holder.dateView?.text = item.date.replace(holder.todayDate, "Сегодня,").replace(holder.yesterdayDate, "Вчера,")
        // A typeData of "0" yields a red "action required" label; any other value gets a gray
        // label taken from its third character.
        var type = if (item.typeData == "0") {
            holder.typeView?.setTextColor(Color.rgb(207, 113, 113))
            "Требуется действие!"
        } else {
            // A typeData other than "0" must have at least three characters or indexing throws;
            // e.g. "ab4" gives "4", labeled "Опросы" (surveys).
            val category = item.typeData[2].toString()
            // Spam type
            var type = when (category) {
                "1" -> "Мошенничество"
                "2" -> "Реклама"
                "3" -> "Финансовые услуги"
                "4" -> "Опросы"
                "5" -> "Коллекторы"
                "6" -> "Компания"
                "7" -> "Магазин"
                "8" -> "Разное"
                else -> ""
            }
            // Category 9 replaces the label by list membership: type "1" gives black list, "5"
            // gives white list, and anything else gives personal contact.
            if (category == "9") {
                when (item.type) {
                    "1" -> type = "Черный список"
                    "5" -> type = "Белый список"
                    else -> type = "Личный контакт"
                }
            }
            // Spam company
            type = if (item.company != "0" && item.company != "") {
                // Company follows ", " unless it is "0" or empty; e.g. label "Реклама" with
                // company "X" gives "Реклама, X".
                StringUtils.concatPair(type, ", ").append(item.company).toString()
            } else {
                type
            }
            holder.typeView?.setTextColor(Color.rgb(90, 90, 90))
            type
        }
        holder.typeView?.text = type
        // Listeners are recreated on each bind because holders are recycled and must act on the
        // item shown now.
        holder.menuButton?.setOnClickListener(RecentMenuClickListener(holder, item))
        holder.itemView.setOnLongClickListener(RecentPhoneCopyListener(holder))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentViewHolder {
        val inflater = LayoutInflater.from(activity)
        return RecentViewHolder(inflater, parent, this)
    }

    fun setDataset(data: List<PhoneRecord>) {
        items = data
    }
}
