/*
 * Builds the dose list for one day, groups it into per-minute slots and derives a calendar
 * highlight for that day. `occurrences` expands each medicine into its scheduled times for the day
 * using `DoseSchedule`. It then matches those times against the dose records and resolves a status
 * for each one. `dayHighlight` runs the same pipeline and summarises the statuses, and
 * `groupIntoSlots` takes an occurrence list as its input.
 */
package com.brarovo.pillbox.domain

import java.util.Calendar

object DoseScheduleBuilder {

    fun occurrences(
        medicines: List<Medicine>,
        records: List<DoseRecord>,
        dayStartMillis: Long,
        nowMillis: Long = System.currentTimeMillis(),
        dueWindowMillis: Long = DoseSchedule.defaultDueWindowMillis,
        calendar: Calendar = Calendar.getInstance(),
    ): List<DoseOccurrence> {
        // Clamping to the start of the day gives `resolveStatus` the same boundary it computes for
        // "today", so its day comparisons are plain equality checks.
        val dayStart = DoseSchedule.startOfDay(dayStartMillis, calendar)
        // Each medicine yields one (medicine, time) pair per scheduled time, and a medicine with
        // no times that day adds nothing.
        val plans = medicines.flatMap { medicine ->
            DoseSchedule.scheduledDates(medicine, dayStart, calendar).map { scheduledAt ->
                medicine to scheduledAt
            }
        }
        val matchedRecords = DoseSchedule.matchRecords(
            plans.map { (medicine, scheduledAt) -> medicine.id to scheduledAt },
            records,
            calendar,
        )

        return plans.map { (medicine, scheduledAt) ->
            val key = DoseSchedule.recordKey(medicine.id, scheduledAt, calendar)
            // Null when no record matched this dose, so the status comes only from the time rules
            // in `resolveStatus`.
            val record = matchedRecords[key]
            val status = resolveStatus(
                scheduledAtMillis = scheduledAt,
                record = record,
                dayStartMillis = dayStart,
                nowMillis = nowMillis,
                dueWindowMillis = dueWindowMillis,
                calendar = calendar,
            )
            // The taken time is kept only for taken records, and the snooze end only when the
            // status resolved to snoozed, so an expired snooze reports null.
            DoseOccurrence(
                medicine = medicine,
                scheduledAtMillis = scheduledAt,
                status = status,
                takenAtMillis = record?.recordedAtMillis?.takeIf { record.status == DoseRecordStatus.taken },
                recordId = record?.id,
                snoozedUntilMillis = record?.snoozeUntilMillis?.takeIf { status == DoseOccurrenceStatus.snoozed },
            )
        }.sortedBy { it.scheduledAtMillis }
    }

    /**
     * Doses fall into the same slot when only their seconds or milliseconds differ, since
     * `normalize` zeroes those fields; for example, 08:00:10 and 08:00:50 land together. Slots
     * come back in ascending time order.
     */
    fun groupIntoSlots(occurrences: List<DoseOccurrence>): List<DoseTimeSlot> {
        return occurrences
            .groupBy { DoseTimeSlot.normalize(it.scheduledAtMillis) }
            .entries
            .sortedBy { it.key }
            .map { (slotMillis, slotOccurrences) ->
                DoseTimeSlot(slotMillis, slotOccurrences)
            }
    }

    /** Calendar highlight for the day containing [dayStartMillis], as seen at [nowMillis]. */
    fun dayHighlight(
        medicines: List<Medicine>,
        records: List<DoseRecord>,
        dayStartMillis: Long,
        nowMillis: Long = System.currentTimeMillis(),
        dueWindowMillis: Long = DoseSchedule.defaultDueWindowMillis,
        calendar: Calendar = Calendar.getInstance(),
    ): DayHighlight {
        val dayStart = DoseSchedule.startOfDay(dayStartMillis, calendar)
        val todayStart = DoseSchedule.startOfDay(nowMillis, calendar)
        // Future days return before any occurrences are built.
        if (dayStart > todayStart) return DayHighlight.future

        val occurrences = occurrences(
            medicines = medicines,
            records = records,
            dayStartMillis = dayStart,
            nowMillis = nowMillis,
            dueWindowMillis = dueWindowMillis,
            calendar = calendar,
        )
        if (occurrences.isEmpty()) return DayHighlight.empty
        // A missed dose outranks the today marker, so a today with a missed dose shows as missed.
        if (occurrences.any { it.status == DoseOccurrenceStatus.missed }) return DayHighlight.missed

        return when {
            dayStart == todayStart -> DayHighlight.today
            occurrences.all { it.status == DoseOccurrenceStatus.taken } -> DayHighlight.completed
            else -> DayHighlight.empty
        }
    }

    private fun resolveStatus(
        scheduledAtMillis: Long,
        record: DoseRecord?,
        dayStartMillis: Long,
        nowMillis: Long,
        dueWindowMillis: Long,
        calendar: Calendar,
    ): DoseOccurrenceStatus {
        // Taken and missed records decide the status whatever the time. A snoozed record counts
        // only while its snooze end is later than now; otherwise the time rules below apply.
        when (record?.status) {
            DoseRecordStatus.taken -> return DoseOccurrenceStatus.taken
            DoseRecordStatus.missed -> return DoseOccurrenceStatus.missed
            DoseRecordStatus.snoozed -> {
                val snoozeUntil = record?.snoozeUntilMillis
                if (snoozeUntil != null && snoozeUntil > nowMillis) return DoseOccurrenceStatus.snoozed
            }
            null -> Unit
        }

        val todayStart = DoseSchedule.startOfDay(nowMillis, calendar)
        val isToday = dayStartMillis == todayStart

        // With a 30-minute window and a dose at 08:00 today, 07:59 gives upcoming, 08:30 gives due
        // and 08:31 gives missed. Past days are missed and future days are upcoming.
        return when {
            dayStartMillis < todayStart -> DoseOccurrenceStatus.missed
            !isToday -> DoseOccurrenceStatus.upcoming
            nowMillis < scheduledAtMillis -> DoseOccurrenceStatus.upcoming
            nowMillis <= scheduledAtMillis + dueWindowMillis -> DoseOccurrenceStatus.due
            else -> DoseOccurrenceStatus.missed
        }
    }
}
