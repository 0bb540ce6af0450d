package com.brarovo.pillbox.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource

import com.brarovo.pillbox.R
import com.brarovo.pillbox.data.prefs.ColorAppearance

internal class ThemeSettingsSection(
    private val viewModel: SettingsViewModel,
    private val appName: String,
    private val appearanceState: State<ColorAppearance>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        SettingsSectionCard {
            // Reading the state here recomposes the section whenever the appearance changes.
            val selectedAppearance = appearanceState.value
            // Picking a segment only calls the view model; the highlight follows the state.
            AppearanceSegmented(selectedAppearance, viewModel::setAppearance)
            SettingsFooterText(stringResource(R.string.settings_appearance_footer, appName))
        }
    }
}
