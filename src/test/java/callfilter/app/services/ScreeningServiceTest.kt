/*
 * Hands calls to ScreeningService through TestHost.screen and checks how it decides. Own black and
 * white lists beat the number list, contacts pass only when enabled and permitted, and listed spam
 * is rejected; other numbers pass and are asked about. Each test starts from a three-number list
 * imported through JsonClass. Results come from the call response, the RecentCalls table,
 * notifications 1 and 33, the block counter and the scheduled jobs and alarms.
 */
package callfilter.app.services

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.telecom.CallScreeningService.CallResponse
import app.data.BwDatabase
import app.data.BwItem
import app.data.MainDatabase
import app.data.RecentCallsDatabase
import callfilter.app.TestHost.app
import callfilter.app.TestHost.screen
import callfilter.app.utils.JsonClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ScreeningServiceTest {
    /** The contacts as the system's provider answers a phone lookup: one contact, +79990000009. */
    class Contacts : ContentProvider() {
        /**
         * Only a lookup ending in the contact's number gets a row; any other number is not a
         * contact.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(projection).apply { if (uri.lastPathSegment == "+79990000009") addRow(arrayOf(1, "+79990000009", "Мама")) }
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /**
     * Rejected means both disallowed and rejected; a null response throws.
     */
    private fun rejected(response: CallResponse?) = response!!.disallowCall && response.rejectCall

    /** (phone, is_hide, type) of every logged call, oldest first. */
    private fun logged(): List<Triple<String, Int, String>> =
        RecentCallsDatabase(app).readableDatabase.rawQuery("SELECT phone, is_hide, type FROM RecentCalls ORDER BY id", null).use {
            // Reads rows until the cursor runs out; use closes it.
            generateSequence { if (it.moveToNext()) Triple(it.getString(0), it.getInt(1), it.getString(2)) else null }.toList()
        }

    @Before
    fun importNumberList() {
        MainDatabase.instance = null
        val file = File(app.filesDir, "list.json")
        // Data in the server's type-then-category form: 1021 spam with category 2, 1011 spam with
        // category 1, 5061 safe with category 6.
        file.writeText("""[{"id":"1","phone":"79990000001","data":"1021","company":"ООО Ромашка"},
            {"id":"1","phone":"79990000002","data":"1011","company":"0"},
            {"id":"1","phone":"79990000005","data":"5061","company":"Банк"}]""")
        JsonClass(app).importPhoneJson(file.path)
    }

    @Test
    fun ownListsDecideFirstAndRepeatsAreLoggedHidden() {
        BwDatabase(app).insertBw(BwItem("+79991112233", 1, "Спамер"), app)
        BwDatabase(app).insertBw(BwItem("+79990000001", 2, "Друг"), app) // white wins over the number list
        // Rejected in both 8 and +7 form.
        assertTrue(rejected(screen("89991112233")))
        assertTrue(rejected(screen("+79991112233")))
        assertTrue(!rejected(screen("89990000001")))
        // The repeat is logged with is_hide 1; type 1 marks black-listed calls and 5 the
        // white-listed pass.
        assertEquals(listOf(Triple("+79991112233", 0, "1"), Triple("+79991112233", 1, "1"), Triple("+79990000001", 0, "5")), logged())
        // No ask notification for numbers already on a list.
        assertNull(notifications.getNotification(33))
    }

    @Test
    fun contactsPassOnlyWhenIgnoredAndPermitted() {
        // Registered under the system contacts authority, so the service's lookup reaches it.
        Robolectric.setupContentProvider(Contacts::class.java, "com.android.contacts")
        app.getSharedPreferences("Settings", 0).edit().putBoolean("ignoreContacts", true).apply()
        screen("89990000009")
        assertEquals(1, logged().size) // no permission yet: screened like any number
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        // Clears the log so only the permitted call could show up.
        RecentCallsDatabase(app).writableDatabase.delete("RecentCalls", null, null)
        assertTrue(!rejected(screen("89990000009")))
        assertEquals(emptyList<Any>(), logged())
    }

    @Test
    fun numberListSpamIsRejectedCountedAndReported() {
        // With notifications off the spam number is still rejected, but nothing is posted under id
        // 1.
        app.getSharedPreferences("Settings", 0).edit().putBoolean("notifyIfBlocking", false).apply()
        assertTrue(rejected(screen("89990000002")))
        assertNull(notifications.getNotification(1))
        app.getSharedPreferences("Settings", 0).edit().putBoolean("notifyIfBlocking", true).apply()
        assertTrue(rejected(screen("89990000001")))
        assertTrue(rejected(screen("89990000001"))) // a repeat: rejected, hidden, not counted again

        // Both first rejections count, 0002 and 0001, but not the repeat.
        assertEquals(2, app.getSharedPreferences("Main", 0).getInt("blockCounter", 0))
        val shown = notifications.getNotification(1)!!
        // Category 2 shows as Реклама, then the company and the number in +7 form.
        assertEquals("Последний: Реклама, ООО Ромашка (+79990000001)", shown.extras.getString("android.text"))
        val job = app.getSystemService(JobScheduler::class.java).getPendingJob(1766)!!
        // The queued blocked-call job carries digits without "+", as the server counts them.
        assertEquals("79990000001", job.extras.getString("phone"))
        assertEquals(listOf(0, 0, 1), logged().map { it.second })
    }

    @Test
    fun otherNumbersPassAndAreAskedAbout() {
        // Passes each time; the second call is logged hidden.
        assertTrue(!rejected(screen("89995556677")))
        assertTrue(!rejected(screen("89995556677")))
        assertEquals(listOf(Triple("+79995556677", 0, "0"), Triple("+79995556677", 1, "0")), logged())
        val ask = notifications.getNotification(33)!!
        assertEquals("Заблокировать номер +79995556677?", ask.extras.getString("android.title"))
        assertEquals(listOf("Заблокировать", "Не блокировать", "Еще..."), ask.actions.map { it.title.toString() })
        // Every call makes sure of the update job and its one watchdog alarm.
        assertEquals(7_200_000L, app.getSystemService(JobScheduler::class.java).getPendingJob(89)!!.intervalMillis)
        assertEquals(1, shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.size)
    }

    @Test
    fun hiddenNumbersPassUnlogged() {
        // A call with no number passes and is not logged.
        assertTrue(!rejected(screen(null)))
        assertEquals(emptyList<Any>(), logged())
    }
}
