/*
 * Decides which local days and clock times each medicine is due, then pairs those dose slots with
 * stored dose records. isScheduled judges a day by the enabled flag, start and end dates and the
 * frequency rule. scheduledDates turns a due day into one timestamp per intake minute, and slots
 * repeats that over a range of days. matchRecords links records to slots by a medicine-and-minute
 * key and falls back to the nearest same-day record. Each method overwrites the time of the
 * Calendar it is given, so one instance must not be shared across threads.
 */
package com.brarovo.pillbox.domain

import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.math.abs

object DoseSchedule {
    /**
     * Grace period after a scheduled time before a dose with no record counts as implicitly
     * missed.
     */
    val defaultDueWindowMillis = TimeUnit.MINUTES.toMillis(60)

    fun scheduledDates(
        medicine: Medicine,
        dayStartMillis: Long,
        calendar: Calendar = Calendar.getInstance()
    ): List<Long> {
        if (!medicine.isEnabled || !isScheduled(medicine, dayStartMillis, calendar)) return emptyList()
        // isScheduled has moved the calendar, so it is reset to the target day before the date
        // fields are read.
        calendar.timeInMillis = dayStartMillis
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // Intake times are minutes after midnight, so 510 becomes 08:30 on the target day.
        return medicine.intakeTimesMinutes.map { minuteOfDay ->
            calendar.clear()
            calendar.set(year, month, day, minuteOfDay / 60, minuteOfDay % 60, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            calendar.timeInMillis
        }
    }

    /**
     * Returns the first intake time in list order, not necessarily the earliest, or null on an
     * unscheduled day.
     */
    fun scheduledDate(
        medicine: Medicine,
        dayStartMillis: Long,
        calendar: Calendar = Calendar.getInstance()
    ): Long? = scheduledDates(medicine, dayStartMillis, calendar).firstOrNull()

    fun isScheduled(
        medicine: Medicine,
        dayStartMillis: Long,
        calendar: Calendar = Calendar.getInstance()
    ): Boolean {
        if (!medicine.isEnabled || medicine.intakeTimesMinutes.isEmpty()) return false
        val scheduleStartDay = startOfDay(medicine.scheduleStartDateMillis, calendar)
        val targetDay = startOfDay(dayStartMillis, calendar)
        val daysBetween = daysBetween(scheduleStartDay, targetDay, calendar)

        // Days before the start date are never due, and the end date counts as included.
        if (daysBetween < 0) return false
        medicine.scheduleEndDateMillis?.let { endDate ->
            if (targetDay > startOfDay(endDate, calendar)) return false
        }

        return when (medicine.frequency) {
            MedicineFrequency.everyDay -> true
            // Counted from the start day, so days 0, 2 and 4 are due.
            MedicineFrequency.everyOtherDay -> daysBetween % 2 == 0
            MedicineFrequency.byWeekdays -> {
                calendar.timeInMillis = targetDay
                // weekdays holds Calendar.DAY_OF_WEEK values, where Sunday is 1.
                calendar.get(Calendar.DAY_OF_WEEK) in medicine.weekdays
            }
            MedicineFrequency.course -> {
                val durationDays = medicine.courseDurationDays ?: return false
                if (durationDays <= 0) return false
                // A 5-day course starting Monday covers days 0 to 4, Monday to Friday.
                daysBetween < durationDays
            }
        }
    }

    fun slots(
        medicines: List<Medicine>,
        startDayMillis: Long,
        dayCount: Int,
        calendar: Calendar = Calendar.getInstance()
    ): List<Pair<Medicine, Long>> {
        val firstDay = startOfDay(startDayMillis, calendar)
        val result = mutableListOf<Pair<Medicine, Long>>()
        for (offsetDay in 0 until dayCount) {
            calendar.timeInMillis = firstDay
            // Adding calendar days rather than 24-hour steps keeps each day on local midnight
            // across clock changes.
            calendar.add(Calendar.DAY_OF_YEAR, offsetDay)
            val dayStart = startOfDay(calendar.timeInMillis, calendar)
            medicines.forEach { medicine ->
                scheduledDates(medicine, dayStart, calendar).forEach { date ->
                    result.add(medicine to date)
                }
            }
        }
        return result
    }

    /**
     * The scheduled time is cut to the minute, so times that differ only in seconds share a key.
     */
    fun recordKey(
        medicineId: Int,
        scheduledAtMillis: Long,
        calendar: Calendar = Calendar.getInstance()
    ): String =
        "$medicineId-${normalizedMinuteTimestamp(scheduledAtMillis, calendar)}"

    /**
     * If two records share a key, the later one in the list wins.
     */
    fun indexRecords(records: List<DoseRecord>): Map<String, DoseRecord> =
        records.associateBy { recordKey(it.medicineId, it.scheduledAtMillis) }

    fun matchRecords(
        slots: List<Pair<Int, Long>>,
        records: List<DoseRecord>,
        calendar: Calendar = Calendar.getInstance()
    ): Map<String, DoseRecord> {
        // Each record is removed once matched, so no record is used for two slots.
        val remaining = records.toMutableList()
        val result = linkedMapOf<String, DoseRecord>()

        // First pass: records whose key matches a slot exactly.
        slots.forEach { (medicineId, scheduledAtMillis) ->
            val exactKey = recordKey(medicineId, scheduledAtMillis, calendar)
            // Exact matches are made for all slots first, so a fallback for an earlier slot cannot
            // take a record that exactly fits a later one.
            val exactIndex = remaining.indexOfFirst {
                recordKey(it.medicineId, it.scheduledAtMillis, calendar) == exactKey
            }
            if (exactIndex >= 0) {
                result[exactKey] = remaining.removeAt(exactIndex)
            }
        }

        // Second pass: closest same-day record, accepted if it is the only slot that day or close enough.
        slots.forEach { (medicineId, scheduledAtMillis) ->
            val key = recordKey(medicineId, scheduledAtMillis, calendar)
            if (key in result) return@forEach
            val dayStart = startOfDay(scheduledAtMillis, calendar)
            // Candidates are unused records of this medicine on the same local day, and the one
            // closest in time is chosen.
            val closestIndex = remaining.indices
                .filter {
                    remaining[it].medicineId == medicineId &&
                        startOfDay(remaining[it].scheduledAtMillis, calendar) == dayStart
                }
                .minByOrNull { index -> abs(remaining[index].scheduledAtMillis - scheduledAtMillis) }
                ?: return@forEach
            val distance = abs(remaining[closestIndex].scheduledAtMillis - scheduledAtMillis)
            val sameDayCount = slots.count {
                it.first == medicineId && startOfDay(it.second, calendar) == dayStart
            }
            // A lone daily slot takes its day's record at any distance. With several slots the
            // record must be under 3 hours away, so a 14:00 record is matched to neither an 08:00
            // nor a 20:00 slot.
            if (sameDayCount == 1 || distance < TimeUnit.HOURS.toMillis(3)) {
                result[key] = remaining.removeAt(closestIndex)
            }
        }

        return result
    }

    fun isCompleted(record: DoseRecord?): Boolean =
        record?.status == DoseRecordStatus.taken || record?.status == DoseRecordStatus.missed

    /**
     * Any record, even a snoozed one, prevents an implicit miss; with the default window an 08:00
     * slot counts as missed only after 09:00.
     */
    fun isImplicitlyMissed(
        scheduledAtMillis: Long,
        record: DoseRecord?,
        nowMillis: Long = System.currentTimeMillis(),
        dueWindowMillis: Long = defaultDueWindowMillis
    ): Boolean = record == null && nowMillis - scheduledAtMillis > dueWindowMillis

    /**
     * Returns local midnight, in the calendar's time zone, of the day that contains millis.
     */
    fun startOfDay(millis: Long, calendar: Calendar = Calendar.getInstance()): Long {
        calendar.timeInMillis = millis
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    // Truncated to the minute, returned in seconds.
    fun normalizedMinuteTimestamp(dateMillis: Long, calendar: Calendar = Calendar.getInstance()): Long {
        calendar.timeInMillis = dateMillis
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis / 1_000
    }

    private fun daysBetween(start: Long, target: Long, calendar: Calendar): Int {
        val startDay = startOfDay(start, calendar)
        val targetDay = startOfDay(target, calendar)
        // Rounded so that 23- or 25-hour days around clock changes still count as one day.
        return Math.round((targetDay - startDay).toDouble() / TimeUnit.DAYS.toMillis(1)).toInt()
    }
}
