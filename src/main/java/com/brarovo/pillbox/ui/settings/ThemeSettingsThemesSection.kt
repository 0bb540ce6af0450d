package com.brarovo.pillbox.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.brarovo.pillbox.ui.theme.AppThemeId

private class ThemeSettingsThemesSection(
    val themeId: AppThemeId,
    val viewModel: SettingsViewModel,
) : @Composable ColumnScope.() -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        SettingsSectionCard {
            // Forwards each theme pick straight to the view model's setTheme.
            ThemeGrid(themeId, viewModel::setTheme)
        }
    }
}
