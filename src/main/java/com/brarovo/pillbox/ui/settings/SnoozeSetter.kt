package com.brarovo.pillbox.ui.settings

/**
 * Passes the picked snooze length in minutes straight to the view model.
 */
private class SnoozeSetter(private val viewModel: SettingsViewModel) : (Int) -> Unit {
    override fun invoke(minutes: Int) {
        viewModel.setSnooze(minutes)
    }
}
