/*
 * Holds the journal screen state for one profile: the chosen medicines, the shown month's day
 * cells, the date selection, and the entries and summary derived from it.
 */
package com.brarovo.pillbox.ui.journal

import com.brarovo.pillbox.domain.DoseOccurrence
import com.brarovo.pillbox.domain.DoseSchedule
import com.brarovo.pillbox.domain.Medicine

data class JournalUiState(
    val profileId: Int = 0,
    val medicines: List<Medicine> = emptyList(),
    val selectedMedicineIds: Set<Int> = emptySet(),
    val monthStartMillis: Long = DoseSchedule.startOfDay(System.currentTimeMillis())
        .let(::startOfMonth),
    val days: List<JournalCalendarDay> = emptyList(),
    val selectionMode: DateSelectionMode = DateSelectionMode.single,
    val selectedDates: Set<Long> = setOf(DoseSchedule.startOfDay(System.currentTimeMillis())),
    val dayEntries: List<DoseOccurrence> = emptyList(),
    val daySummary: String = "",
    val showMissNote: Boolean = false,
    val dueWindowMinutes: Int = 120,
)
