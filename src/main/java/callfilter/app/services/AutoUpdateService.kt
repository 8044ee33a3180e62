package callfilter.app.services

import android.app.job.JobParameters
import android.app.job.JobService
import callfilter.app.utils.JsonClass
import callfilter.app.utils.NumberService
import java.io.File

/**
 * Job 89: downloads the number list and imports it into mainDB. A failed download imports nothing
 * and asks for a retry.
 */
class AutoUpdateService : JobService() {
    override fun onStartJob(params: JobParameters?): Boolean {
        Thread {
            val file = File(filesDir, "numbers.json")
            val downloaded = NumberService.download(this, "numbers", file)
            if (downloaded) JsonClass(applicationContext).importPhoneJson(file.path)
            jobFinished(params, !downloaded)
        }.start()
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean = true
}
