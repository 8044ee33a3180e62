package callfilter.app.ui.settings

import android.widget.CompoundButton

/**
 * The type picks the setting: 0 notify on block, 1 ignore contacts. The instance must be a
 * SettingsFragment.
 */
class ToggleListener(private val type: Int, private val instance: Any) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (type) {
            // Any other instance throws ClassCastException at the first toggle; an unknown type
            // does nothing.
            0 -> SettingsFragment.handleNotifyToggle(instance as SettingsFragment, isChecked)
            1 -> SettingsFragment.handleContactsToggle(instance as SettingsFragment, isChecked)
        }
    }
}
