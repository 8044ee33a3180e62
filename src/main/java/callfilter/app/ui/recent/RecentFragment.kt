/*
 * Shows the recent calls from RecentCallsDatabase in a swipe-to-refresh RecyclerView, with
 * placeholder text instead when there are none. Each load builds a fresh CallAdapter over
 * getRecentCalls(): once in onViewCreated, again in every onResume, and on every swipe. Each load
 * is followed by showListOrEmptyText, so the visibility always matches the adapter just set.
 */
package callfilter.app.ui.recent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.data.RecentCallsDatabase
import app.ui.recent.CallAdapter
import app.ui.recent.RecentViewModel
import callfilter.app.MainActivity
import callfilter.app.R
import kotlinx.android.synthetic.main.fragment_recent.*

class RecentFragment : Fragment() {

    private lateinit var viewModel: RecentViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewModel = ViewModelProvider(this).get(RecentViewModel::class.java)
        return inflater.inflate(R.layout.fragment_recent, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        val databaseCalls = RecentCallsDatabase(requireContext())
        // The old adapter is replaced rather than updated, so calls logged while the fragment was
        // paused appear on return. The cast requires the host activity to be MainActivity.
        recentList.adapter = CallAdapter(databaseCalls.getRecentCalls(), activity as MainActivity)
        recentList.adapter?.notifyDataSetChanged()
        showListOrEmptyText()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val databaseCalls = RecentCallsDatabase(requireContext())
        recentList.layoutManager = LinearLayoutManager(activity)
        // The adapter is set here before the first emptiness check; onResume replaces it again
        // right after and checks again.
        recentList.adapter = CallAdapter(databaseCalls.getRecentCalls(), activity as MainActivity)
        // The listener keeps the database object created in this call. It must clear isRefreshing
        // itself, or the spinner keeps turning after the reload.
        swipeContainer.setOnRefreshListener {
            recentList.adapter = CallAdapter(databaseCalls.getRecentCalls(), activity as MainActivity)
            recentList.adapter?.notifyDataSetChanged()
            swipeContainer.isRefreshing = false
            showListOrEmptyText()
        }
        // This check sees only the adapter set above; onResume checks its own reload.
        showListOrEmptyText()
    }

    // Shows the placeholder text instead of an empty list
    private fun showListOrEmptyText() {
        // A null adapter gives a null itemCount, which is not equal to 0, so the list stays
        // visible. With zero calls, itemCount is 0, so the list is hidden and textEmptyList is
        // shown.
        if (recentList.adapter?.itemCount == 0) {
            recentList.visibility = View.GONE
            textEmptyList.visibility = View.VISIBLE
        } else {
            recentList.visibility = View.VISIBLE
            textEmptyList.visibility = View.GONE
        }
    }
}
