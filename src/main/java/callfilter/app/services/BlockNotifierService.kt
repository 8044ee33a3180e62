package callfilter.app.services

import android.app.job.JobParameters
import android.app.job.JobService
import callfilter.app.utils.NumberService

/**
 * Job 1766: tells the service of a blocked call, with the "phone" and "timestamp" extras that
 * ScreeningService.scheduleBlockJob gives. Asks for a retry when sending failed.
 */
class BlockNotifierService : JobService() {
    override fun onStartJob(params: JobParameters?): Boolean {
        val extras = params!!.extras
        // A missing phone is sent as empty, a missing timestamp as "0".
        val fields = mapOf("phone" to extras.getString("phone", ""), "timestamp" to extras.getInt("timestamp").toString())
        Thread {
            // A failed send asks the scheduler to run the job again.
            jobFinished(params, !NumberService.post(this, "blocked", fields))
        }.start()
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean = true
}
