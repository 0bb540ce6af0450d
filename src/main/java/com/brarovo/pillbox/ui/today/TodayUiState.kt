/*
 * Immutable snapshot for the today screen, holding dose time slots, taken and total counts, a
 * progress value, care profiles and the active profile id.
 */
package com.brarovo.pillbox.ui.today

import com.brarovo.pillbox.domain.CareProfile
import com.brarovo.pillbox.domain.DoseTimeSlot

data class TodayUiState(
    val slots: List<DoseTimeSlot> = emptyList(),
    val progress: Float = 0f,
    val takenCount: Int = 0,
    val totalCount: Int = 0,
    val profiles: List<CareProfile> = emptyList(),
    val activeProfileId: Int = 1
)
