package app.ui.bwlist

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.data.BwItem

import callfilter.app.R

class BwListAdapter(list: MutableList<BwItem>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: MutableList<BwItem> = list

    /**
     * Replaces the backing list only and sends no notification; callers must notify the adapter
     * themselves.
     */
    fun setItemList(data: MutableList<BwItem>){
        items = data
    }

    override fun getItemCount(): Int = items.size

    // onCreateViewHolder must return a BwViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)

        // Create a new BwViewHolder objects
        return BwViewHolder(layoutInflater, parent, this)
    }

    // should describe all the process of binding data to view inside the holder
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // cast the holder to BwViewHolder
        val bwHolder = holder as BwViewHolder

        // Get item from the list
        val blockItem: BwItem = items[position]

        // Get data from this item
        val phone = blockItem.phone
        val type = blockItem.type

        // Show phone number
        bwHolder.phoneView?.text = phone

        // Show name
        if (blockItem.name == "")
            // Writes the placeholder back into the item itself, so the shown item no longer has an
            // empty name after binding.
            blockItem.name = "(имя не задано)"
        bwHolder.nameView?.text = blockItem.name

        // Set status
        when (type) {
            // Types other than 1 and 2 leave the image unchanged, so a recycled row can keep the
            // previous row's icon.
            1 -> bwHolder.statusView?.setImageResource(R.drawable.ic_negative)
            2 -> bwHolder.statusView?.setImageResource(R.drawable.ic_positive)
        }

        // Add listeners
        bwHolder.itemView.setOnClickListener(BwClickListener(0, bwHolder, blockItem))
        bwHolder.menuButton?.setOnClickListener(BwClickListener(1, bwHolder, blockItem))
        bwHolder.phoneView?.setOnClickListener(BwClickListener(2, bwHolder, blockItem))
        bwHolder.nameView?.setOnClickListener(BwClickListener(3, bwHolder, blockItem))
        bwHolder.moreButton?.setOnClickListener(BwClickListener(4, bwHolder, blockItem))
        // The row's long press copies the number, while a plain tap goes to BwClickListener.
        bwHolder.itemView.setOnLongClickListener(BwPhoneCopyListener(bwHolder))

    }
}
