package callfilter.app.receivers

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.jobs.UpdateJobScheduler

/**
 * Watchdog: its alarm makes sure the update job 89 stays scheduled.
 */
class UpdateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val scheduler = UpdateJobScheduler()
        // Schedules only when no job is pending, so the alarm never resets a live schedule; 2 *
        // 3600 * 1000 = 7,200,000 ms, two hours.
        if (!scheduler.hasScheduledJob(context)) scheduler.scheduleUpdateJob(context, 2 * 3600 * 1000L)
    }

    /**
     * The same PendingIntent each time, so a call replaces the alarm instead of adding one.
     */
    fun scheduleAlarm(context: Context) {
        val intent = PendingIntent.getBroadcast(context, 0, Intent(context, UpdateReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // RTC does not wake the device; the first alarm comes about an hour from now, then about
        // every two hours.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
            AlarmManager.INTERVAL_HOUR * 2, intent)
    }
}
