package callfilter.app

import android.app.role.RoleManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import callfilter.app.ui.recent.RecentFragment
import callfilter.app.ui.settings.SettingsFragment
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * The start: recent calls and settings under a bottom menu. Asks for the call-screening role, without
 * which the system hands no call to ScreeningService.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<BottomNavigationView>(R.id.nav_view).setOnNavigationItemSelectedListener {
            // Any item other than settings shows the recent calls.
            show(if (it.itemId == R.id.navigation_settings) SettingsFragment() else RecentFragment())
            true
        }
        // Only on first creation; after a rotation the fragment manager restores the shown
        // fragment, and showing one here would replace it.
        if (savedInstanceState == null) show(RecentFragment())

        // RoleManager exists from Android 10 (Q); older versions skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val roleManager = getSystemService(RoleManager::class.java)
            // Asks only while the role is missing, so a granted role brings no prompt.
            if (!roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING))
                startActivityForResult(roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING), 1)
        }
    }

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }

    /**
     * SettingsFragment asks for READ_CONTACTS with code 61 to ignore contacts; the setting is stored
     * once it is granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // firstOrNull guards an empty result, which the system gives when the request is
        // cancelled; a denial stores nothing.
        if (requestCode == 61 && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putBoolean("ignoreContacts", true).apply()
        }
    }
}
