/*
 * Drives the review screens against a local NumberServer, opened from the recent-calls menu, the
 * ask notification and AskActivity. Each test points the app's "server" setting at the server's
 * port first. Sends finish asynchronously, so checks go through waitFor. They then read the result
 * from the server's stored data, the black and white lists, the recent-calls log and the latest
 * toast.
 */
package callfilter.app

import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import app.data.BwDatabase
import app.data.RecentCallsDatabase
import app.ui.recent.RecentViewHolder
import callfilter.app.TestHost.app
import callfilter.app.TestHost.pickPopupItem
import callfilter.app.TestHost.rows
import callfilter.app.TestHost.screen
import callfilter.app.TestHost.waitFor
import numberservice.NumberServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ReviewTest {
    /**
     * Port 0 takes any free port; JUnit makes a new instance per test, so each test starts from
     * the seed list.
     */
    private val server = NumberServer(0, "stubs/seed.json")

    @Before
    fun pointAppAtServer() {
        app.getSharedPreferences("Settings", 0).edit().putString("server", "http://127.0.0.1:${server.port()}/").apply()
    }

    @After
    fun stopServer() = server.stop()

    private fun send(intent: Intent): ReviewActivity {
        // Builds whichever review activity the intent names, so one helper serves all three review
        // screens.
        val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<ReviewActivity>, intent).setup().get()
        screen.findViewById<View>(R.id.sendButton).performClick()
        return screen
    }

    @Test
    fun reportsFromRecentMenuReachServerAndKeepChoice() {
        // Fills the recent-calls log the main screen lists; the 8-prefixed numbers end up stored
        // in +7 form, as the list assertions below expect.
        listOf("89991110001", "89991110002", "89991110003").forEach { screen(it) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Drops activities started during setup, so each nextStartedActivity below is the one a
        // menu pick launched.
        shadowOf(main).clearNextStartedActivities()
        // Rows are newest first; menu items 2, 3, 4 of recent_list_menu: spam, safe, unclear.
        val opened = (2..4).map { item ->
            (rows(main.findViewById(R.id.recentList))[4 - item] as RecentViewHolder).menuButton!!.performClick()
            // Item 2 acts on row 2, the oldest call (…0001), and item 4 on row 0, the newest
            // (…0003).
            pickPopupItem(item)
            shadowOf(main).nextStartedActivity
        }
        assertEquals(listOf(addReview_negative::class.java, addReview_positive::class.java, addReview_question::class.java).map { it.name },
            opened.map { it.component!!.className })

        val spam = Robolectric.buildActivity(addReview_negative::class.java, opened[0]).setup().get()
        spam.findViewById<Spinner>(R.id.spinnerCategory).setSelection(1) // Реклама
        spam.findViewById<EditText>(R.id.editComment).setText("звонят каждый день")
        spam.findViewById<View>(R.id.sendButton).performClick()
        // The safe and unclear screens go without category or comment.
        val others = opened.drop(1).map { send(it) }
        waitFor { spam.isFinishing && others.all { it.isFinishing } }

        // The server keeps digits without "+" and builds data as type, "0", category, "1": spam
        // with category 2 gives 1021.
        assertEquals(listOf("1021", "5001", "3001"), (1..3).map { server.data("7999111000$it") })
        // Spam lands on the black list (type 1), safe on the white list (type 2), unclear on
        // neither.
        assertEquals(listOf("+79991110001"), BwDatabase(app).getItemsByType(1).map { it.phone })
        assertEquals(listOf("+79991110002"), BwDatabase(app).getItemsByType(2).map { it.phone })
        // In the rows' newest-first order: unclear keeps 0, safe becomes 5, spam 1.
        assertEquals(listOf("0", "5", "1"), RecentCallsDatabase(app).getRecentCalls().map { it.type })
        assertEquals("Отзыв отправлен", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun failedOrEmptyReportSaysSoAndStays() {
        val empty = send(Intent(app, addReview_question::class.java))
        assertEquals("Номер не указан", ShadowToast.getTextOfLatestToast())
        // With the server down the next send fails, and its toast comes asynchronously.
        server.stop()
        val failed = send(Intent(app, addReview_negative::class.java).putExtra("phone", "+79991110001"))
        waitFor { ShadowToast.getTextOfLatestToast() == "Не удалось отправить отзыв" }
        // Neither screen closes, and the failed spam report adds nothing to the black list.
        assertFalse(empty.isFinishing || failed.isFinishing)
        assertTrue(BwDatabase(app).getItemsByType(1).isEmpty())
    }

    @Test
    fun askScreenAndNotificationOpenReportsWithTheNumber() {
        screen("89995556677")
        val ask = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(33)!!
        // Action 0 is "Заблокировать", action 2 "Еще..."; savedIntent is the intent each
        // PendingIntent wraps.
        val fromNotification = listOf(ask.contentIntent, ask.actions[0].actionIntent, ask.actions[2].actionIntent).map { shadowOf(it).savedIntent }
        assertEquals(listOf(AskActivity::class.java, addReview_negative::class.java, AskActivity::class.java).map { it.name },
            fromNotification.map { it.component!!.className })
        assertEquals(setOf("+79995556677"), fromNotification.map { it.getStringExtra("phone") }.toSet())

        val screen = Robolectric.buildActivity(AskActivity::class.java, fromNotification[0]).setup().get()
        val chosen = listOf(R.id.negativeButton, R.id.positiveButton, R.id.questionButton).map {
            screen.findViewById<View>(it).performClick()
            shadowOf(screen).nextStartedActivity
        }
        assertEquals(listOf(addReview_negative::class.java, addReview_positive::class.java, addReview_question::class.java).map { it.name },
            chosen.map { it.component!!.className })
        assertEquals(setOf("+79995556677"), chosen.map { it.getStringExtra("phone") }.toSet())
    }
}
