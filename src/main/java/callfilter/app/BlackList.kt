/*
 * Lists the entries of one personal list and lets the user add to it. The adapter starts empty and
 * is filled from BwDatabase only in onResume, so the rows are read after onCreate and again each
 * time the add form closes.
 */
package callfilter.app

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.BwDatabase
import app.ui.bwlist.BwListAdapter
import callfilter.app.ui.bwlist.addBWActivity

/**
 * The user's black list ("type" 1) or white list ("type" 2).
 */
class BlackList : AppCompatActivity() {
    private val adapter = BwListAdapter(mutableListOf())
    private var type = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_black_list)
        // Kept in a field because the add button and onResume both need it; any value other than 1
        // gets the white-list title.
        type = intent.getIntExtra("type", 1)
        title = if (type == 1) "Черный список" else "Белый список"
        findViewById<RecyclerView>(R.id.bwList).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        findViewById<Button>(R.id.addButton).setOnClickListener {
            // Passes the list type on, so addBWActivity stores the new entry in this list.
            startActivity(Intent(this, addBWActivity::class.java).putExtra("type", type))
        }
    }

    // Reloaded on every return, so an entry added or edited shows at once.
    override fun onResume() {
        super.onResume()
        // The type picks the rows, so this screen never shows the other list's entries.
        adapter.setItemList(BwDatabase(this).getItemsByType(type))
        adapter.notifyDataSetChanged()
    }
}
