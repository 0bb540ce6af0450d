/*
 * Drives the schedule builder with clock times counted from today's start. It checks how dose
 * records, expired snoozes and the due window set each occurrence's status, and how course length
 * and end dates limit which days have doses.
 */
package com.brarovo.pillbox.domain

import com.brarovo.pillbox.domain.DoseOccurrenceStatus.due
import com.brarovo.pillbox.domain.DoseOccurrenceStatus.missed
import com.brarovo.pillbox.domain.DoseOccurrenceStatus.snoozed
import com.brarovo.pillbox.domain.DoseOccurrenceStatus.taken
import com.brarovo.pillbox.domain.DoseOccurrenceStatus.upcoming
import java.util.Calendar
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DoseScheduleBuilderTest {
    private val today = DoseSchedule.startOfDay(System.currentTimeMillis())
    private fun at(hour: Int, minute: Int = 0) = today + TimeUnit.MINUTES.toMillis(hour * 60L + minute)
    /**
     * Steps back whole calendar days with Calendar rather than subtracting fixed 24-hour spans.
     */
    private fun daysAgo(days: Int) = Calendar.getInstance().apply {
        timeInMillis = today
        add(Calendar.DAY_OF_YEAR, -days)
    }.timeInMillis

    @Test fun statusFollowsRecordsAndTheDueWindow() {
        val a = Medicine(id = 1, name = "A", intakeTimesMinutes = listOf(8 * 60, 10 * 60, 12 * 60), scheduleStartDateMillis = daysAgo(1))
        val b = Medicine(id = 2, name = "B", intakeTimesMinutes = listOf(7 * 60, 9 * 60), scheduleStartDateMillis = daysAgo(1))
        val records = listOf(
            DoseRecord(medicineId = 1, scheduledAtMillis = at(8), status = DoseRecordStatus.snoozed, snoozeUntilMillis = at(10, 50)),
            // An expired snooze is judged by the clock again.
            DoseRecord(medicineId = 2, scheduledAtMillis = at(7), status = DoseRecordStatus.snoozed, snoozeUntilMillis = at(9)),
            DoseRecord(medicineId = 2, scheduledAtMillis = at(9), status = DoseRecordStatus.taken, recordedAtMillis = at(9, 5)),
        )
        // Now is 10:20 with a 30-minute window, so in time order: B 7:00 is past its snooze and
        // missed, A 8:00 is still snoozed to 10:50, B 9:00 is taken, A 10:00 was twenty minutes
        // ago and is due, and A 12:00 is upcoming.
        val occurrences = DoseScheduleBuilder.occurrences(
            listOf(a, b), records, today, nowMillis = at(10, 20), dueWindowMillis = TimeUnit.MINUTES.toMillis(30),
        )
        assertEquals(
            listOf(missed, snoozed, taken, due, upcoming),
            occurrences.map { it.status },
        )
        // Index 2 is B's 9:00 dose, which carries its record's taken time.
        assertEquals(at(9, 5), occurrences[2].takenAtMillis)
        assertEquals(at(10, 50), occurrences[1].snoozedUntilMillis)
    }

    @Test fun courseEndsAfterItsDaysAndEndDateStopsTheSchedule() {
        fun course(startDaysAgo: Int) = Medicine(
            name = "C", frequency = MedicineFrequency.course, courseDurationDays = 3, scheduleStartDateMillis = daysAgo(startDaysAgo),
        )
        val ended = Medicine(name = "E", scheduleStartDateMillis = daysAgo(5), scheduleEndDateMillis = daysAgo(1))
        // Today is the third day of a course started two days ago, so it gives one occurrence. It
        // is the fourth day of a course started three days ago, so none, and E ended yesterday, so
        // none.
        val counts = listOf(course(2), course(3), ended).map {
            DoseScheduleBuilder.occurrences(listOf(it), emptyList(), today, nowMillis = at(8)).size
        }
        assertEquals(listOf(1, 0, 0), counts)
        // A past day with an unrecorded dose is missed.
        assertEquals(DayHighlight.missed, DoseScheduleBuilder.dayHighlight(listOf(course(3)), emptyList(), daysAgo(1), nowMillis = at(8)))
    }
}
