/*
 * An empty view model that adds no state or methods to ViewModel.
 */
package app.ui.settings

import androidx.lifecycle.ViewModel

class SettingsViewModel : ViewModel()
