/*
 * Tests MainActivity's two tabs against real databases and preferences. It covers the recent-calls
 * list filled by TestHost.screen, its row menu and pull-to-refresh, and the settings switches and
 * buttons. start builds the activity and idles the main looper so that posted work, such as the
 * fragment transaction, has run. settings switches the bottom menu to the settings tab the same
 * way before its views are looked up. Calls screened while the activity runs appear only after a
 * pause and resume or a refresh.
 */
package callfilter.app

import android.Manifest
import android.app.job.JobScheduler
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.data.BwDatabase
import app.data.RecentCallsDatabase
import app.ui.recent.RecentViewHolder
import callfilter.app.TestHost.app
import callfilter.app.TestHost.pickPopupItem
import callfilter.app.TestHost.rows
import callfilter.app.TestHost.screen
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.switchmaterial.SwitchMaterial
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
        // Without idling, the committed fragment may not be attached yet, and its views would not
        // be found.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun firstRow(activity: MainActivity) = rows(activity.findViewById(R.id.recentList))[0] as RecentViewHolder

    private fun settings(activity: MainActivity): View {
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_settings
        shadowOf(Looper.getMainLooper()).idle()
        return activity.findViewById(R.id.switchNotifyIfBlock)
    }

    @Test
    fun startShowsLoggedCallThenSettingsTab() {
        screen("89991234567")
        val activity = start()
        val row = firstRow(activity)
        assertEquals("+79991234567", row.phoneView!!.text.toString())
        // A screened unknown number is labelled as needing action.
        assertEquals("Требуется действие!", row.typeView!!.text.toString())
        // A call from today shows a date that starts with the word for today.
        assertTrue(row.dateView!!.text.startsWith("Сегодня,"))
        // The notify switch starts checked before anything is stored.
        assertTrue((settings(activity) as SwitchMaterial).isChecked)
        // The screening role is asked for, since the app doesn't hold it yet.
        assertEquals("android.app.role.action.REQUEST_ROLE", shadowOf(activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun emptyListShowsItsTextUntilReturnOrPullToRefresh() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val empty = activity.findViewById<TextView>(R.id.textEmptyList)
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(View.GONE, activity.findViewById<RecyclerView>(R.id.recentList).visibility)
        screen("89991234567") // while the screen is away
        // The list reloads on resume, which is what brings the new call in.
        controller.pause().resume()
        assertEquals(View.GONE, empty.visibility)
        assertEquals("+79991234567", firstRow(activity).phoneView!!.text.toString())
        // Clears the log without the list knowing, so only a refresh can show it empty.
        RecentCallsDatabase(app).writableDatabase.delete("RecentCalls", null, null)
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        // Runs the refresh listener directly through the private mListener field, as a pull
        // gesture would.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(swipe, "mListener").onRefresh()
        assertEquals(View.VISIBLE, empty.visibility)
        // The refresh indicator is stopped once the reload is done.
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun rowMenuListsOpensSiteDeletesAndLongPressCopies() {
        screen("89991234567")
        val activity = start()
        val row = firstRow(activity)
        assertTrue(row.itemView.performLongClick())
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("+79991234567", clipboard.primaryClip!!.getItemAt(0).text.toString())

        row.menuButton!!.performClick()
        // For an unknown number the menu has seven items, and item 0 puts the number on the black
        // list.
        assertEquals(7, pickPopupItem(0)) // "В личный черный список" of recent_list_menu, for an unknown number
        assertEquals(1, BwDatabase(app).getItemsByType(1).single { it.phone == "+79991234567" }.type)
        val relabelled = RecentCallsDatabase(app).getRecentCalls().single()
        // The logged call is relabelled with type "1" and new type data.
        assertEquals("1" to "1091", relabelled.type to relabelled.typeData)
        // The row's label follows the new type without a resume.
        assertEquals("Черный список", firstRow(activity).typeView!!.text.toString())

        firstRow(activity).menuButton!!.performClick()
        // A listed number gets the two-item menu, and item 0 opens the number's page on the
        // service site.
        assertEquals(2, pickPopupItem(0)) // recent_list_menu_lists for a listed number: "go to site"
        // The page address ends with the number's digits, without the plus.
        assertEquals("https://numbers.example/79991234567", shadowOf(activity).nextStartedActivity.dataString)
        firstRow(activity).menuButton!!.performClick()
        // Item 1 of that menu deletes the logged call from both the database and the adapter.
        pickPopupItem(1) // delete
        assertEquals(0, RecentCallsDatabase(app).getRecentCalls().size)
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.recentList).adapter!!.itemCount)
    }

    @Test
    fun settingsSwitchesStoreTheirValues() {
        val activity = start()
        val notify = settings(activity) as SwitchMaterial
        val prefs = app.getSharedPreferences("Settings", 0)
        notify.performClick()
        // One tap turns the notify setting off.
        assertFalse(prefs.getBoolean("notifyIfBlocking", true))

        // Without READ_CONTACTS the switch asks for it with code 61 and stores nothing yet.
        activity.findViewById<SwitchMaterial>(R.id.switchIgnoreContacts).performClick()
        assertFalse(prefs.contains("ignoreContacts"))
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(61, request.requestCode)
        assertEquals(listOf(Manifest.permission.READ_CONTACTS), request.requestedPermissions.toList())
        // A denial leaves the setting unstored.
        activity.onRequestPermissionsResult(61, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertFalse(prefs.contains("ignoreContacts"))
        // Only a grant stores the setting, through MainActivity.onRequestPermissionsResult.
        activity.onRequestPermissionsResult(61, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(prefs.getBoolean("ignoreContacts", false))
    }

    @Test
    fun settingsButtonsOpenListsResetCacheAndContacts() {
        val activity = start()
        settings(activity)
        // Drops the role request started with the activity, so only the two list screens remain.
        shadowOf(activity).clearNextStartedActivities()
        activity.findViewById<View>(R.id.blackListButton).performClick()
        activity.findViewById<View>(R.id.whiteListButton).performClick()
        // nextStartedActivity gives the latest intent first, so reversing restores the click
        // order.
        val opened = listOf(shadowOf(activity).nextStartedActivity, shadowOf(activity).nextStartedActivity).reversed()
        assertEquals(listOf(BlackList::class.java.name), opened.map { it.component!!.className }.distinct())
        // The black-list button sends type 1 and the white-list button sends type 2.
        assertEquals(listOf(1, 2), opened.map { it.getIntExtra("type", 0) })

        val cache = activity.findViewById<View>(R.id.buttonCache)
        cache.performClick()
        val scheduler = app.getSystemService(JobScheduler::class.java)
        // The cache button schedules update job 89 every 7,200,000 ms, which is 2 hours.
        assertEquals(7_200_000L, scheduler.getPendingJob(89)!!.intervalMillis)
        // The button stays disabled after use.
        assertFalse(cache.isEnabled)

        // The third image button opens a link in a viewer app; the test checks only the intent's
        // action and host.
        activity.findViewById<View>(R.id.imageButton3).performClick()
        val telegram = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, telegram.action)
        assertEquals("t.me", telegram.data!!.host)
    }
}
