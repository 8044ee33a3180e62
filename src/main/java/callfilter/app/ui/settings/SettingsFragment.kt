/*
 * Hosts the settings screen. It restores two switches from the private "Settings" preferences,
 * then wires each button and switch to a listener carrying an integer code. The companion
 * functions do the work the listeners call back into: opening the list activity and writing the
 * "notifyIfBlocking" and "ignoreContacts" flags. Reads and writes all use the same preferences
 * file name, so the switches shown on the next onViewCreated follow what these functions stored.
 */
package callfilter.app.ui.settings

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.ui.settings.SettingsViewModel
import callfilter.app.BlackList
import callfilter.app.R
import com.google.android.material.switchmaterial.SwitchMaterial

class SettingsFragment : Fragment() {

    companion object {
        /**
         * Passes the list type in the extras under "type"; from ButtonClickListener this is 1 or
         * 2.
         */
        fun openListActivity(fragment: SettingsFragment, type: Int) {
            val intent = Intent(fragment.context, BlackList::class.java)
            val args = Bundle()
            args.putInt("type", type)
            intent.putExtras(args)
            fragment.startActivity(intent)
        }

        fun handleContactsToggle(fragment: SettingsFragment, checked: Boolean) {
            // Turning the switch on needs READ_CONTACTS. Turning it off stores false at once, with
            // no permission check.
            if (checked) {
                if (ContextCompat.checkSelfPermission(
                        fragment.requireContext(),
                        Manifest.permission.READ_CONTACTS
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // The setting is stored once the contacts permission is granted
                    if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                        // The request goes through the activity with request code 61, so the
                        // result reaches the activity's permission callback, not this fragment's.
                        // Both branches return before anything is written.
                        ActivityCompat.requestPermissions(fragment.requireActivity(), arrayOf(Manifest.permission.READ_CONTACTS), 61)
                        return
                    } else {
                        ActivityCompat.requestPermissions(fragment.requireActivity(), arrayOf(Manifest.permission.READ_CONTACTS), 61)
                        return
                    }
                } else {
                    // With the permission already granted, the flag is written directly. If the
                    // fragment has no context, the safe calls skip the write.
                    val pref: SharedPreferences? = fragment.context?.getSharedPreferences("Settings", Context.MODE_PRIVATE)
                    val editor = pref?.edit()
                    editor?.putBoolean("ignoreContacts", checked)
                    editor?.apply()
                }
            } else {
                val pref: SharedPreferences? = fragment.context?.getSharedPreferences("Settings", Context.MODE_PRIVATE)
                val editor = pref?.edit()
                editor?.putBoolean("ignoreContacts", checked)
                editor?.apply()
            }
        }

        fun handleNotifyToggle(fragment: SettingsFragment, checked: Boolean) {
            // Writes on every toggle; a detached fragment with a null context writes nothing.
            val pref: SharedPreferences? = fragment.context?.getSharedPreferences("Settings", Context.MODE_PRIVATE)
            val editor = pref?.edit()
            editor?.putBoolean("notifyIfBlocking", checked)
            editor?.apply()
        }
    }

    /**
     * Scoped to this fragment through ViewModelProvider(this).
     */
    private lateinit var viewModel: SettingsViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewModel = ViewModelProvider(this).get(SettingsViewModel::class.java)
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val pref: SharedPreferences? = activity?.applicationContext?.getSharedPreferences("Settings", Context.MODE_PRIVATE)

        // notifyIfBlocking defaults to true, so the notify switch shows on when the flag was never
        // written; ignoreContacts defaults to false. Switches are only ever set on here, so a
        // false flag leaves the state from the layout.
        if (pref?.getBoolean("notifyIfBlocking", true) == true) {
            val switch: SwitchMaterial = requireView().findViewById(R.id.switchNotifyIfBlock)
            switch.isChecked = true
        }

        if (pref?.getBoolean("ignoreContacts", false) == true) {
            val switch: SwitchMaterial = requireView().findViewById(R.id.switchIgnoreContacts)
            switch.isChecked = true
        }

        requireView().findViewById<Button>(R.id.blackListButton).also {
            it.setOnClickListener(ButtonClickListener(0, this))
        }

        requireView().findViewById<Button>(R.id.whiteListButton).also {
            it.setOnClickListener(ButtonClickListener(1, this))
        }

        requireView().findViewById<Button>(R.id.buttonCache)?.apply {
            // Inside apply, this is the Button, so the fragment is passed with the qualified this.
            setOnClickListener(ButtonClickListener(2, this@SettingsFragment))
        }

        // The switch listeners are attached after the restore above, so setting isChecked there
        // does not fire them or write back.
        requireView().findViewById<SwitchMaterial>(R.id.switchNotifyIfBlock).also {
            it.setOnCheckedChangeListener(ToggleListener(0, this))
        }

        requireView().findViewById<SwitchMaterial>(R.id.switchIgnoreContacts).also {
            it.setOnCheckedChangeListener(ToggleListener(1, this))
        }

        // Codes 3 and 4 on the two image buttons open the chat links handled in
        // ButtonClickListener.
        requireView().findViewById<ImageButton>(R.id.imageButton2).also {
            it.setOnClickListener(ButtonClickListener(3, this))
        }

        requireView().findViewById<ImageButton>(R.id.imageButton3).also {
            it.setOnClickListener(ButtonClickListener(4, this))
        }
    }
}
