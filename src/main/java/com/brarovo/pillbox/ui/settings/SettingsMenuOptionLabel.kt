package com.brarovo.pillbox.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.brarovo.pillbox.ui.theme.ThemePalette

/**
 * Label of one option in a settings menu; the selected option is prefixed
 * with a check mark.
 */
@Composable
internal fun SettingsMenuOptionLabel(
    option: Int,
    selected: Int,
    optionLabel: @Composable (Int) -> String,
    palette: ThemePalette,
) {
    // Options are matched by Int value. With option 3 and selected 3, the label "X" becomes "✓ X".
    val label = if (option == selected) "✓ ${optionLabel(option)}" else optionLabel(option)
    Text(label, color = palette.foreground)
}
