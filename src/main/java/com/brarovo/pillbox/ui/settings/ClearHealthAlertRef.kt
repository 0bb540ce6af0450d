package com.brarovo.pillbox.ui.settings

/**
 * Wraps the view model's clearHealthAlert as a plain () -> Unit callback.
 */
private class ClearHealthAlertRef(private val viewModel: SettingsViewModel) : () -> Unit {
    override fun invoke() = viewModel.clearHealthAlert()
}
