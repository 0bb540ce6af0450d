package com.brarovo.pillbox.ui.settings

/**
 * Forwards the chosen minutes to the view model unchanged, with no range check here.
 */
private class MissedDoseReminderSetter(private val viewModel: SettingsViewModel) : (Int) -> Unit {
    override fun invoke(minutes: Int) {
        viewModel.setMissedDoseReminderMinutes(minutes)
    }
}
