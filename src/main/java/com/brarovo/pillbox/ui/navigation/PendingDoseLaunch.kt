package com.brarovo.pillbox.ui.navigation

/**
 * The dose slot a launch refers to ([scheduledAtMillis]) and, optionally,
 * the specific medicine in that slot ([medicineId], null when none).
 */
data class PendingDoseLaunch(
    val scheduledAtMillis: Long,
    val medicineId: Int? = null,
)
