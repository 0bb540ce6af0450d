/*
 * Turns a day's dose occurrences into taken and missed counts plus a title and subtitle choice for
 * a progress summary. fromOccurrences counts the statuses, then returns on the first case that
 * applies: an empty list, every dose taken, any dose due, or otherwise the next open slot. The
 * next open slot is found by nextOpenSlotIndex. Its scheduled time becomes a label and an evening
 * flag, and the passed Calendar is left set to that time.
 */
package com.brarovo.pillbox.domain

import java.util.Calendar

object TodayProgressSummary {
    enum class TitleKind { noDoses, almostThere, allMarked }

    sealed class SubtitleKind {
        data object RestUntilMorning : SubtitleKind()
        data object DueDoseRemaining : SubtitleKind()
        data class NextAt(val timeLabel: String, val evening: Boolean) : SubtitleKind()
    }

    data class Result(
        val taken: Int,
        val total: Int,
        val titleKind: TitleKind,
        val subtitleKind: SubtitleKind,
        val missedCount: Int,
    )

    fun fromOccurrences(
        occurrences: List<DoseOccurrence>,
        calendar: Calendar = Calendar.getInstance(),
    ): Result {
        if (occurrences.isEmpty()) {
            return Result(
                taken = 0,
                total = 0,
                titleKind = TitleKind.noDoses,
                subtitleKind = SubtitleKind.RestUntilMorning,
                missedCount = 0,
            )
        }
        val taken = occurrences.count { it.status == DoseOccurrenceStatus.taken }
        val missedCount = occurrences.count { it.status == DoseOccurrenceStatus.missed }
        val total = occurrences.size
        val statuses = occurrences.map { it.status }
        if (taken == total) {
            // Missed count is 0 here because, when every occurrence is taken, none can be missed.
            return Result(taken, total, TitleKind.allMarked, SubtitleKind.RestUntilMorning, 0)
        }
        /**
         * A due dose wins over upcoming, snoozed or missed ones, so the subtitle names no time.
         */
        if (statuses.any { it == DoseOccurrenceStatus.due }) {
            return Result(taken, total, TitleKind.almostThere, SubtitleKind.DueDoseRemaining, missedCount)
        }
        /**
         * If nothing is upcoming, snoozed or missed, there is no slot to name, so the due-dose
         * subtitle is reused.
         */
        val nextIdx = nextOpenSlotIndex(statuses) ?: return Result(
            taken,
            total,
            TitleKind.almostThere,
            SubtitleKind.DueDoseRemaining,
            missedCount,
        )
        val millis = occurrences[nextIdx].scheduledAtMillis
        val label = formatTimeLabel(millis, calendar)
        calendar.timeInMillis = millis
        /**
         * Hours 17 to 23 count as evening, so a dose at 17:00 gives true and one at 16:59 gives
         * false.
         */
        val evening = calendar.get(Calendar.HOUR_OF_DAY) >= 17
        return Result(taken, total, TitleKind.almostThere, SubtitleKind.NextAt(label, evening), missedCount)
    }

    // Prefers the first upcoming or snoozed dose; falls back to the first missed one.
    fun nextOpenSlotIndex(statuses: List<DoseOccurrenceStatus>): Int? {
        // List order breaks ties, so the lowest index wins whether it is upcoming or snoozed.
        val upcomingOrSnoozed = statuses.indexOfFirst {
            it == DoseOccurrenceStatus.upcoming || it == DoseOccurrenceStatus.snoozed
        }
        if (upcomingOrSnoozed >= 0) return upcomingOrSnoozed
        val missed = statuses.indexOfFirst { it == DoseOccurrenceStatus.missed }
        return if (missed >= 0) missed else null
    }
}
