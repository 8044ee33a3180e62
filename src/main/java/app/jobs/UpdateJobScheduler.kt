/*
 * Schedules a recurring system job, under the fixed id 89, that runs AutoUpdateService on any
 * network, and checks whether that job is pending. Both methods must use the same id to stay in
 * step.
 */
package app.jobs

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.Build

import callfilter.app.services.AutoUpdateService

class UpdateJobScheduler {

    /**
     * Returns true at the first pending job with id 89; an empty pending list yields false.
     */
    fun hasScheduledJob(context: Context): Boolean {
        val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        val allPendingJobs = jobScheduler.allPendingJobs
        for (jobInfo in allPendingJobs) {
            if (jobInfo.id == 89) {
                return true
            }
        }

        return false
    }

    fun scheduleUpdateJob(context: Context, periodMilliseconds: Long) {
        val jobScheduler =
            context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        val value = ComponentName(context, AutoUpdateService::class.java)
        val jobInfoBuilder = JobInfo.Builder(89, value)

        jobInfoBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
        jobInfoBuilder.setPeriodic(periodMilliseconds)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // about 400 KB to download, next to nothing to upload
            jobInfoBuilder.setEstimatedNetworkBytes(409600L, 1L)
        }

        jobInfoBuilder.setPersisted(true)

        // The battery-not-low constraint exists only from API 26, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            jobInfoBuilder.setRequiresBatteryNotLow(true)
        }

        // Submitting again under id 89 replaces any job already pending with that id instead of
        // adding a second one.
        jobScheduler.schedule(jobInfoBuilder.build())
    }
}
