package com.brarovo.pillbox.ui.settings

/**
 * Toggle callback that passes the switch state to setLiveActivity unchanged.
 */
private class LiveActivitySetter(private val viewModel: SettingsViewModel) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = viewModel.setLiveActivity(enabled)
}
