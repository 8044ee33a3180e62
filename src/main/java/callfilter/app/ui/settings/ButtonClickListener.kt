/*
 * Handles clicks on the settings screen by an integer type code, casting instance to
 * SettingsFragment in each branch. Codes 0 and 1 open the list screen, 2 re-registers the
 * auto-update job, and 3 and 4 open external chat links. Any other code throws. SettingsFragment
 * creates one listener per button with its code, so the codes here must match those in its
 * onViewCreated.
 */
package callfilter.app.ui.settings

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.Toast
import callfilter.app.R
import callfilter.app.services.AutoUpdateService

class ButtonClickListener(private val type: Int, private val instance: Any) : android.view.View.OnClickListener {
    override fun onClick(view: View) {
        when (type) {
            0 -> {
                // Click code 0 opens list type 1 and code 1 opens list type 2, one higher than the
                // click code.
                SettingsFragment.openListActivity(instance as SettingsFragment, 1)
            }

            1 -> {
                SettingsFragment.openListActivity(instance as SettingsFragment, 2)
            }

            2 -> {
                val button = (instance as SettingsFragment).requireView().findViewById<Button>(R.id.buttonCache)
                // The button stays disabled after this click; nothing in this listener enables it
                // again.
                button.isEnabled = false
                // Cancel and re-register the periodic auto-update job
                val jobScheduler = instance.requireContext().getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
                // The cancel uses the same job id as the builder below, so the earlier
                // registration is dropped before the new one is scheduled.
                jobScheduler.cancel(89)
                val jobInfoBuilder =
                    JobInfo.Builder(89, ComponentName(instance.requireContext(), AutoUpdateService::class.java))
                jobInfoBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                // 7200000 ms gives a two-hour period.
                jobInfoBuilder.setPeriodic(7200000L)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Estimates 400 × 1024 = 409600 bytes downloaded and 1 byte uploaded. The
                    // method exists only from API 28, hence the version check.
                    jobInfoBuilder.setEstimatedNetworkBytes(400L * 1024, 1L)
                }
                jobInfoBuilder.setPersisted(true)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    jobInfoBuilder.setRequiresBatteryNotLow(true)
                }
                jobScheduler.schedule(jobInfoBuilder.build())
                Toast.makeText(instance.requireContext(), "Кэш сброшен!", Toast.LENGTH_SHORT).show()
            }
            
            3 -> {
                try {
                    val whatsappIntent = Intent(Intent.ACTION_VIEW)
                    // ACTION_VIEW lets the system choose a handler for the link. If startActivity
                    // fails, the catch shows a toast instead.
                    whatsappIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + "+10005550100"))
                    (instance as SettingsFragment).startActivity(whatsappIntent)
                } catch (e: Exception) {
                    Toast.makeText((instance as SettingsFragment).requireContext(), "Приложение WhatsApp не обнаружено на этом телефоне", Toast.LENGTH_SHORT)
                        .show()
                }
            }

            4 -> try {
                val telegramIntent = Intent(Intent.ACTION_VIEW)
                telegramIntent.setData(Uri.parse("https://t.me/example_user"))
                // The inner catch covers a failed startActivity, and the outer one covers building
                // the intent. Both show the same toast.
                try {
                    (instance as SettingsFragment).startActivity(telegramIntent)
                } catch (e: Exception) {
                    Toast.makeText((instance as SettingsFragment).requireContext(), "Приложение Telegram не обнаружено на этом телефоне", Toast.LENGTH_SHORT)
                        .show()
                }
            } catch (e: Exception) {
                Toast.makeText((instance as SettingsFragment).requireContext(), "Приложение Telegram не обнаружено на этом телефоне", Toast.LENGTH_SHORT)
                    .show()
            }

            else -> throw NullPointerException()
        }
    }
}
