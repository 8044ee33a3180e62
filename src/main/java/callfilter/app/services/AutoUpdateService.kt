package callfilter.app.services

import android.app.job.JobParameters
import android.app.job.JobService
import callfilter.app.utils.JsonClass
import callfilter.app.utils.NumberService
import java.io.File

/**
 * Job 89: downloads the number list and imports it into mainDB. A failed download imports nothing
 * and, like a failed import, asks for a retry.
 */
class AutoUpdateService : JobService() {
    override fun onStartJob(params: JobParameters?): Boolean {
        // onStartJob runs on the main thread, so the download goes to its own thread.
        Thread {
            val file = File(filesDir, "numbers.json")
            val downloaded = NumberService.download(this, "numbers", file)
            // && skips the import when the download failed, so such a file is never read.
            val imported = downloaded && runCatching { JsonClass(applicationContext).importPhoneJson(file.path) }.isSuccess
            jobFinished(params, !imported)
        }.start()
        // true: the job stays open until jobFinished is called from the thread.
        return true
    }

    /**
     * Asks for a reschedule when the system stops the job early.
     */
    override fun onStopJob(params: JobParameters?): Boolean = true
}
