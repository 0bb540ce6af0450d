package com.brarovo.pillbox.ui.settings

import com.brarovo.pillbox.ui.theme.AppBackgroundStyleId

/**
 * Callable that forwards a chosen background style to the view model.
 */
private class BackgroundStyleSetter(
    val viewModel: SettingsViewModel,
) : (AppBackgroundStyleId) -> Unit {
    override fun invoke(style: AppBackgroundStyleId) {
        viewModel.setBackground(style)
    }
}
