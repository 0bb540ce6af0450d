/*
 * Holds one calendar grid cell: its day start, day number, current-month flag and highlight.
 */
package com.brarovo.pillbox.ui.journal

import com.brarovo.pillbox.domain.DayHighlight

data class JournalCalendarDay(
    val dayStartMillis: Long,
    val dayNumber: Int,
    val isCurrentMonth: Boolean,
    val highlight: DayHighlight,
)
