/*
 * An empty view model that adds no state or methods to ViewModel.
 */
package app.ui.recent

import androidx.lifecycle.ViewModel

class RecentViewModel : ViewModel()
