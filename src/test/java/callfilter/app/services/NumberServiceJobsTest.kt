/*
 * Runs the number service jobs as the job scheduler would, against a local NumberServer: the list
 * update (job 89), the blocked-call report (job 1766) and the alarm that schedules the update.
 * Outcomes come from the job shadow's finished and reschedule flags, the "Main" preferences,
 * screening results and the server's counts. A failed update must ask for a retry and keep the
 * last imported list.
 */
package callfilter.app.services

import android.app.AlarmManager
import android.app.job.JobScheduler
import android.os.Looper
import android.os.PersistableBundle
import app.data.MainDatabase
import callfilter.app.TestHost.app
import callfilter.app.TestHost.jobParameters
import callfilter.app.TestHost.screen
import callfilter.app.TestHost.waitFor
import callfilter.app.receivers.UpdateReceiver
import numberservice.NumberServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class NumberServiceJobsTest {
    private val server = NumberServer(0, "stubs/seed.json")
    private val main get() = app.getSharedPreferences("Main", 0)

    @Before
    fun pointAppAtServer() {
        // Drops the cached database so each test imports into a fresh one; a test calls this again
        // to repoint the app.
        MainDatabase.instance = null
        app.getSharedPreferences("Settings", 0).edit().putString("server", "http://127.0.0.1:${server.port()}/").apply()
    }

    @After
    fun stopServer() = server.stop()

    /** Runs the update job 89 as the job scheduler does; true when it asked for a retry. */
    private fun runUpdateJob(): Boolean {
        val service = Robolectric.buildService(AutoUpdateService::class.java).create().get()
        // True means the work goes on asynchronously; waitFor idles the main looper until
        // jobFinished, whose reschedule flag is returned.
        assertTrue(service.onStartJob(jobParameters(89, PersistableBundle())))
        waitFor { shadowOf(service).isJobFinished }
        return shadowOf(service).isRescheduleNeeded
    }

    @Test
    fun updateJobImportsServedListAndFailuresKeepIt() {
        assertFalse(runUpdateJob())
        assertEquals(4, main.getInt("dbSize", 0))
        assertTrue(main.getString("dbUpdateDate", "")!!.isNotEmpty())
        val spam = screen("89990000001")!!
        assertTrue(spam.disallowCall && spam.rejectCall)

        // The server has no /missing/numbers context, so the fetch gets an error status.
        app.getSharedPreferences("Settings", 0).edit().putString("server", "http://127.0.0.1:${server.port()}/missing/").apply()
        // Lets the check below show that neither failed run writes dbSize.
        main.edit().remove("dbSize").apply()
        assertTrue(runUpdateJob())
        server.stop()
        assertTrue(runUpdateJob())
        assertFalse(main.contains("dbSize"))
        assertTrue(screen("89990000002")!!.disallowCall)
    }

    @Test
    fun listEntryWithoutDataFailsTheUpdateAndTheNextOneStillRuns() {
        // An entry with no data field; the update fails on it and asks for a retry.
        val seed = File(app.filesDir, "seed.json").apply { writeText("""[{"id":"1","phone":"79990000001","company":"Без данных"}]""") }
        val broken = NumberServer(0, seed.path)
        app.getSharedPreferences("Settings", 0).edit().putString("server", "http://127.0.0.1:${broken.port()}/").apply()
        assertTrue(runUpdateJob())
        broken.stop()
        pointAppAtServer()
        assertFalse(runUpdateJob())
        assertEquals(4, main.getInt("dbSize", 0))
    }

    @Test
    fun blockedCallJobReachesServer() {
        assertFalse(runUpdateJob())
        screen("89990000001")
        // Screening the listed spam number queued job 1766 with the number in its extras.
        val job = app.getSystemService(JobScheduler::class.java).getPendingJob(1766)!!
        val service = Robolectric.buildService(BlockNotifierService::class.java).create().get()
        service.onStartJob(jobParameters(job.id, job.extras))
        waitFor { shadowOf(service).isJobFinished }
        assertFalse(shadowOf(service).isRescheduleNeeded)
        assertEquals(1, server.blockedCount("79990000001"))
    }

    @Test
    fun watchdogAlarmSchedulesMissingUpdateJob() {
        val scheduler = app.getSystemService(JobScheduler::class.java)
        UpdateReceiver().scheduleAlarm(app)
        // A second call still leaves one alarm, and neither schedules the update job.
        UpdateReceiver().scheduleAlarm(app)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        assertEquals(1, alarms.size)
        assertNull(scheduler.getPendingJob(89))
        // Firing the alarm and idling lets UpdateReceiver schedule job 89 every 7,200,000 ms, two
        // hours.
        alarms[0].operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(7_200_000L, scheduler.getPendingJob(89)!!.intervalMillis)
    }
}
