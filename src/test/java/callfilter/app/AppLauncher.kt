package callfilter.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.PersistableBundle
import callfilter.app.TestHost.app
import callfilter.app.TestHost.jobParameters
import callfilter.app.TestHost.screen
import callfilter.app.TestHost.waitFor
import callfilter.app.services.AutoUpdateService
import com.google.android.material.bottomnavigation.BottomNavigationView
import numberservice.NumberServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (mvn test -Dtest=AppLauncher; the plain test run leaves it out): starts
 * the number service stand-in from stubs/, does the host's part (the job scheduler runs the update
 * job, the telecom system hands the app two calls), launches MainActivity and saves both tabs as PNGs.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun launch() {
        // Port 0 lets the system pick a free port, read back through port().
        val server = NumberServer(0, "stubs/seed.json")
        // Points NumberService at the local server; the trailing slash is needed since paths are
        // appended to it.
        app.getSharedPreferences("Settings", 0).edit().putString("server", "http://127.0.0.1:${server.port()}/").apply()
        val update = Robolectric.buildService(AutoUpdateService::class.java).create().get()
        // Job 89 with no extras, as the system starts the update job.
        update.onStartJob(jobParameters(89, PersistableBundle()))
        // The job works on its own thread, so this waits until jobFinished is called.
        waitFor { shadowOf(update).isJobFinished }
        screen("+79990000001")
        screen("+79995556677")

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        save(activity, "recent")
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_settings
        save(activity, "settings")
        server.stop()
    }

    private fun save(activity: MainActivity, name: String) {
        // Runs pending main-thread work, such as a fragment change, before drawing.
        shadowOf(Looper.getMainLooper()).idle()
        val screen = activity.window.decorView
        // NATIVE graphics mode makes the draw produce real pixels.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png").absoluteFile
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved the $name tab: $file")
    }
}
