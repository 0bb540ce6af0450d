package com.brarovo.pillbox.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.brarovo.pillbox.R

/**
 * Label for a minutes option.
 */
private object MinutesOptionLabel {
    /**
     * Formats the minutes through a string resource, so the wording follows the current locale.
     */
    @Composable
    operator fun invoke(minutes: Int): String =
        stringResource(R.string.settings_minutes_option, minutes)
}
