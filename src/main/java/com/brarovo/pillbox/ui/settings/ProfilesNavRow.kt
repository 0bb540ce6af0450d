package com.brarovo.pillbox.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.brarovo.pillbox.R
import com.brarovo.pillbox.ui.theme.PillboxIcon

/**
 * Draws the Profiles entry. Tapping it only calls onOpenProfiles; the row itself does not
 * navigate.
 */
private class ProfilesNavRow(private val onOpenProfiles: () -> Unit) {
    @Composable
    operator fun ColumnScope.invoke() {
        SettingsNavRow(
            icon = PillboxIcon.Profiles, label = stringResource(R.string.settings_profiles),
            onClick = onOpenProfiles,
        )
    }
}
