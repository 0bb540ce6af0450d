package com.brarovo.pillbox.ui.settings

import androidx.compose.runtime.Composable

/**
 * Label for a lead-time option.
 */
private object LeadOptionLabel {
    /**
     * Returns the same text as leadOptionLabel through a composable invoke.
     */
    @Composable
    operator fun invoke(minutes: Int): String = leadOptionLabel(minutes)
}
