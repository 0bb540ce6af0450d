package com.brarovo.pillbox.domain

import java.util.Calendar

/** All doses scheduled for the same minute. */
data class DoseTimeSlot(
    val scheduledAtMillis: Long,
    val occurrences: List<DoseOccurrence>,
) {
    val id: String get() = slotId(scheduledAtMillis)

    val actionable: List<DoseOccurrence>
        get() = occurrences.filter { it.status != DoseOccurrenceStatus.taken }

    /** Bulk action only shows when there is something left to do for two or more doses. */
    val showsTakeAll: Boolean get() = actionable.size >= 2

    companion object {
        /**
         * Truncates to the minute, so 08:00:45.123 becomes 08:00:00.000. This overwrites the time
         * of the given calendar.
         */
        fun normalize(millis: Long, calendar: Calendar = Calendar.getInstance()): Long {
            calendar.timeInMillis = millis
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            return calendar.timeInMillis
        }

        /**
         * Whole seconds of the normalized minute, so 60_500 ms gives "60".
         */
        fun slotId(millis: Long, calendar: Calendar = Calendar.getInstance()): String =
            (normalize(millis, calendar) / 1_000L).toString()
    }
}
