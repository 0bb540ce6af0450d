/*
 * Schedules AlarmManager broadcasts to DoseAlarmReceiver for upcoming doses, repeated missed-dose
 * reminders and live-activity refreshes, and keeps the live-activity notification in step with
 * today's doses. rescheduleAll cancels every request code it could have used, resyncs the live
 * activity, then walks a seven-day horizon of medicine slots, deriving each occurrence's status
 * from stored dose records before arming alarms. syncLiveActivity groups the occurrences from
 * yesterday through tomorrow by scheduled time, shows the active group and arms alarms at its
 * phase boundaries so the receiver can call it again. Request codes are split into fixed ranges so
 * cancelAll can find every alarm again with FLAG_NO_CREATE.
 */
package com.brarovo.pillbox.reminders

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.brarovo.pillbox.R
import com.brarovo.pillbox.analytics.AnalyticsEvent
import com.brarovo.pillbox.analytics.AnalyticsService
import com.brarovo.pillbox.data.prefs.AppPreferencesStore
import com.brarovo.pillbox.data.repo.PillboxRepository
import com.brarovo.pillbox.domain.DoseOccurrence
import com.brarovo.pillbox.domain.DoseOccurrenceStatus
import com.brarovo.pillbox.domain.DoseRecordStatus
import com.brarovo.pillbox.domain.DoseSchedule
import com.brarovo.pillbox.domain.DoseScheduleBuilder
import com.brarovo.pillbox.domain.markLetter
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Calendar
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/**
 * Singleton, so all callers share one AlarmManager handle and one request-code layout; alarms from
 * one rescheduleAll pass are identified only by request code plus action.
 */
@Singleton
class ReminderScheduler @Inject constructor(
    @ApplicationContext private val context: Context,
    private val repository: PillboxRepository,
    private val prefs: AppPreferencesStore,
    private val analytics: AnalyticsService,
) {
    /**
     * getSystemService returns a nullable type, so the assertion throws at construction if the
     * service is absent.
     */
    private val alarmManager = context.getSystemService(AlarmManager::class.java)!!

    /**
     * Cancellation runs before the notifications check, so turning notifications off leaves no
     * dose alarms behind, while the live activity is synced either way.
     */
    suspend fun rescheduleAll() {
        cancelAll()
        syncLiveActivity()
        if (!prefs.notificationsEnabled.first()) return
        val profileId = prefs.activeProfileId.first()
        val medicines = repository.fetchMedicines(profileId).filter { it.isEnabled }
        if (medicines.isEmpty()) return

        val nowMillis = System.currentTimeMillis()
        val dayStart = DoseSchedule.startOfDay(nowMillis)
        val dueWindowMillis = prefs.dueWindowMillis()
        val leadMillis = prefs.reminderLeadMillis()
        val missedIntervalMillis = prefs.missedDoseReminderMillis()
        val horizonEndMillis = dayStart + TimeUnit.DAYS.toMillis(HORIZON_DAYS.toLong())
        val recordsFrom = dayStart
        // Records are fetched up to one day past the horizon end, covering every slot the horizon
        // can produce.
        val recordsTo = horizonEndMillis + TimeUnit.DAYS.toMillis(1)
        val records = repository.fetchDoseRecords(recordsFrom, recordsTo)

        val horizonSlots = DoseSchedule.slots(medicines, dayStart, HORIZON_DAYS)
        // Missed-dose reminders for a dose stop at the medicine's next scheduled dose (or one day later).
        val missedEndByOccurrence = if (missedIntervalMillis > 0) {
            // Slots are built for one extra day so the last dose inside the horizon still finds
            // its following dose. Example with doses at 08:00 and 20:00: 08:00 maps to 20:00,
            // 20:00 maps to the next day's 08:00, and the very last time maps to itself plus one
            // day; distinct stops a repeated time from mapping to itself.
            val missedEndSlots = DoseSchedule.slots(medicines, dayStart, HORIZON_DAYS + 1)
            buildMap {
                val byMedicine = missedEndSlots.groupBy { it.first.id }
                byMedicine.forEach { (medicineId, slots) ->
                    val times = slots.map { it.second }.distinct().sorted()
                    times.forEachIndexed { index, scheduledAt ->
                        put(medicineId to scheduledAt, times.getOrNull(index + 1) ?: (scheduledAt + TimeUnit.DAYS.toMillis(1)))
                    }
                }
            }
        } else {
            emptyMap()
        }

        // Primary and missed reminders share this counter, so together they consume codes 1000
        // through 1200.
        var nextPrimaryRequest = BASE_REQUEST
        val calendar = Calendar.getInstance()
        val missedTitle = context.getString(R.string.dose_missed_title)
        slotLoop@ for ((medicine, scheduledAt) in horizonSlots) {
            val dayMs = DoseSchedule.startOfDay(scheduledAt, calendar)
            // Occurrences are built for this single medicine on the slot's day, and only the one
            // at exactly this scheduled time is kept; if none matches, the slot gets no alarms.
            val occurrence = DoseScheduleBuilder.occurrences(
                medicines = listOf(medicine),
                records = records,
                dayStartMillis = dayMs,
                nowMillis = nowMillis,
                dueWindowMillis = dueWindowMillis,
                calendar = calendar,
            ).firstOrNull { it.scheduledAtMillis == scheduledAt }
                ?: continue

            if (occurrence.status == DoseOccurrenceStatus.taken) continue

            // Records are matched by recordKey of medicine and scheduled time, not by raw time
            // equality.
            val record = records.firstOrNull {
                it.medicineId == medicine.id &&
                    DoseSchedule.recordKey(it.medicineId, it.scheduledAtMillis) ==
                    DoseSchedule.recordKey(medicine.id, scheduledAt)
                }
            // A skipped dose (a missed record) gets no primary alarm and no missed reminders either.
            if (record?.status == DoseRecordStatus.missed) continue
            if (occurrence.status != DoseOccurrenceStatus.missed) {
                val primaryFireAt = when (occurrence.status) {
                    // A snoozed occurrence fires at its snooze time; without a record or snooze
                    // time the whole slot is skipped, missed reminders included.
                    DoseOccurrenceStatus.snoozed -> record?.snoozeUntilMillis ?: continue@slotLoop
                    else -> scheduledAt - leadMillis
                }
                // Past fire times are dropped without skipping the slot. Example: dose 09:00, lead
                // 10 minutes, now 08:55 gives 08:50, so no primary alarm, but missed reminders are
                // still computed below.
                if (primaryFireAt > nowMillis) {
                    scheduleExact(
                        requestCode = nextPrimaryRequest++,
                        triggerAtMillis = primaryFireAt,
                        medicineIds = intArrayOf(medicine.id),
                        scheduledAtMillis = scheduledAt,
                        title = medicine.name,
                        kind = KIND_PRIMARY,
                        action = ACTION_DOSE_ALARM,
                    )
                    // After code 1200 is used the counter reads 1201 and the loop stops, giving at
                    // most 201 alarms, matching the inclusive range cancelAll clears.
                    if (nextPrimaryRequest > MAX_PRIMARY_REQUEST_END) break@slotLoop
                }
            }

            if (missedIntervalMillis <= 0) continue

            // Missed reminders start one interval after the due window closes, or after a later
            // snooze. Example: dose 08:00, window 30 min, interval 60 min, next dose 20:00 gives
            // reminders at 09:30, 10:30 and so on through 19:30.
            val missedBase = missedBaseMillis(scheduledAt + dueWindowMillis, record?.snoozeUntilMillis)
            val missedEndAt = missedEndByOccurrence[medicine.id to scheduledAt]
                ?: (scheduledAt + TimeUnit.DAYS.toMillis(1))
            for (missedFireAt in computeMissedFireDates(
                nowMillis = nowMillis,
                missedStartMillis = missedBase + missedIntervalMillis,
                intervalMillis = missedIntervalMillis,
                missedEndDateMillis = missedEndAt,
            )) {
                // The cap is checked before each missed alarm so the counter never passes 1200.
                if (nextPrimaryRequest > MAX_PRIMARY_REQUEST_END) break@slotLoop
                scheduleExact(
                    requestCode = nextPrimaryRequest++,
                    triggerAtMillis = missedFireAt,
                    medicineIds = intArrayOf(medicine.id),
                    scheduledAtMillis = scheduledAt,
                    title = missedTitle,
                    kind = KIND_MISSED,
                    action = ACTION_DOSE_ALARM,
                )
            }
        }
    }

    /**
     * Turning the feature off or having no enabled medicines both hide the notification and cancel
     * its sync alarms. Records and slots cover yesterday through tomorrow, so a dose just before
     * midnight or still inside its due window from yesterday can remain active.
     */
    suspend fun syncLiveActivity() {
        if (!prefs.liveActivityEnabled.first()) {
            DoseNotificationHelper.cancelLiveActivity(context)
            cancelLiveActivityLifecycle()
            return
        }
        val profileId = prefs.activeProfileId.first()
        val medicines = repository.fetchMedicines(profileId).filter { it.isEnabled }
        if (medicines.isEmpty()) {
            DoseNotificationHelper.cancelLiveActivity(context)
            cancelLiveActivityLifecycle()
            return
        }
        val nowMillis = System.currentTimeMillis()
        val dayStart = DoseSchedule.startOfDay(nowMillis)
        val dueWindowMillis = prefs.dueWindowMillis()
        val leadMillis = prefs.reminderLeadMillis()
        val recordsFrom = dayStart - dueWindowMillis - TimeUnit.DAYS.toMillis(1)
        val recordsTo = dayStart + TimeUnit.DAYS.toMillis(2)
        val records = repository.fetchDoseRecords(recordsFrom, recordsTo)
        val calendar = Calendar.getInstance()

        val slots = DoseSchedule.slots(medicines, dayStart - TimeUnit.DAYS.toMillis(1), dayCount = 3)
        // Keyed by scheduled time so medicines due at the same moment form one slot; toSortedMap
        // below then orders slots chronologically.
        val bySlot = linkedMapOf<Long, MutableList<DoseOccurrence>>()
        slots.forEach { (medicine, scheduledAt) ->
            val dayMs = DoseSchedule.startOfDay(scheduledAt, calendar)
            val occurrence = DoseScheduleBuilder.occurrences(
                medicines = listOf(medicine),
                records = records,
                dayStartMillis = dayMs,
                nowMillis = nowMillis,
                dueWindowMillis = dueWindowMillis,
                calendar = calendar,
            ).firstOrNull { it.scheduledAtMillis == scheduledAt }
                ?: return@forEach
            bySlot.getOrPut(scheduledAt) { mutableListOf() }.add(occurrence)
        }

        val candidates = bySlot.toSortedMap().values.map { slot ->
            val paired = slot.map { occ ->
                occ to records.firstOrNull {
                    it.medicineId == occ.medicine.id &&
                        DoseSchedule.recordKey(it.medicineId, it.scheduledAtMillis) ==
                        DoseSchedule.recordKey(occ.medicine.id, occ.scheduledAtMillis)
                }
            }
            // A dose with no record counts as remaining, as far as isCompleted treats a null
            // record that way.
            val remaining = paired.filter { (_, rec) -> !DoseSchedule.isCompleted(rec) }
            // When every dose in a slot is completed, the whole slot is shown and isCompleted is
            // set.
            val displayed = if (remaining.isEmpty()) slot else remaining.map { it.first }
            // A snooze time is set only when every remaining dose is snoozed into the future, then
            // the earliest wins. Example: one dose snoozed to 09:10 and one with no record gives
            // one value for two doses, so null.
            val snoozeUntil = remaining
                .mapNotNull { (_, rec) ->
                    if (rec?.status == DoseRecordStatus.snoozed) {
                        rec.snoozeUntilMillis?.takeIf { it > nowMillis }
                    } else {
                        null
                    }
                }
                .takeIf { it.size == remaining.size && it.isNotEmpty() }
                ?.minOrNull()
            DoseLiveActivity.Candidate(
                items = displayed.map { occ ->
                    DoseLiveActivity.Item(
                        medicineId = occ.medicine.id,
                        medicineName = occ.medicine.name,
                        dosage = occ.medicine.dosage,
                        formLabel = DoseNotificationHelper.formLabel(context, occ.medicine.form),
                        markLetter = occ.medicine.markLetter(),
                        labelColorRaw = occ.medicine.labelColor.name,
                    )
                },
                scheduledAtMillis = slot.first().scheduledAtMillis,
                snoozeUntilMillis = snoozeUntil,
                title = slotTitle(displayed),
                subtitle = slotSubtitle(displayed),
                isCompleted = remaining.isEmpty(),
            )
        }

        // Old sync alarms are cleared before new ones are armed, so a boundary from an earlier
        // candidate cannot fire later.
        cancelLiveActivityLifecycle()
        scheduleLiveActivityLifecycle(candidates, nowMillis, leadMillis, dueWindowMillis)

        // Lifecycle alarms were already armed above, so a future start alarm stays set even when
        // nothing is shown now.
        val activeCandidate = DoseLiveActivity.nextActive(candidates, nowMillis, leadMillis, dueWindowMillis)
            ?: run {
                DoseNotificationHelper.cancelLiveActivity(context)
                return
            }
        val phase = DoseLiveActivity.phase(activeCandidate, nowMillis)
        val snoozeMinutes = prefs.snoozeMinutes.first()
        DoseNotificationHelper.showLiveActivity(context, activeCandidate, phase, snoozeMinutes)
    }

    /**
     * With an active candidate, up to three sync alarms are armed: snooze end, the scheduled time
     * and the end of the due window. Otherwise one alarm is armed at the next upcoming candidate's
     * fire date. Each uses a fixed code, so rearming replaces rather than adds.
     */
    private fun scheduleLiveActivityLifecycle(
        candidates: List<DoseLiveActivity.Candidate>,
        nowMillis: Long,
        leadMillis: Long,
        dueWindowMillis: Long,
    ) {
        val activeCandidate = DoseLiveActivity.nextActive(candidates, nowMillis, leadMillis, dueWindowMillis)
        if (activeCandidate != null) {
            activeCandidate.snoozeUntilMillis
                ?.takeIf { it > nowMillis }
                ?.let { scheduleLiveActivitySync(LA_SNOOZE_REQUEST, it) }
            if (activeCandidate.scheduledAtMillis > nowMillis) {
                scheduleLiveActivitySync(LA_PHASE_REQUEST, activeCandidate.scheduledAtMillis)
            }
            val endAt = activeCandidate.scheduledAtMillis + dueWindowMillis
            if (endAt > nowMillis) {
                scheduleLiveActivitySync(LA_END_REQUEST, endAt)
            }
            return
        }
        val upcoming = DoseLiveActivity.nextUpcoming(candidates, nowMillis, leadMillis) ?: return
        val startAt = upcoming.fireDateMillis(nowMillis, leadMillis)
        if (startAt > nowMillis) {
            scheduleLiveActivitySync(LA_START_REQUEST, startAt)
        }
    }

    /**
     * Sync alarms carry no medicines and an empty title; only the action tells the receiver what
     * to do.
     */
    private fun scheduleLiveActivitySync(requestCode: Int, triggerAtMillis: Long) {
        scheduleExact(
            requestCode = requestCode,
            triggerAtMillis = triggerAtMillis,
            medicineIds = intArrayOf(),
            scheduledAtMillis = 0L,
            title = "",
            kind = KIND_PRIMARY,
            action = ACTION_LIVE_ACTIVITY_SYNC,
        )
    }

    private fun cancelLiveActivityLifecycle() {
        listOf(LA_START_REQUEST, LA_PHASE_REQUEST, LA_END_REQUEST, LA_SNOOZE_REQUEST)
            .forEach { cancelPending(it, ACTION_LIVE_ACTIVITY_SYNC) }
    }

    /**
     * Example: one dose named "Name" with dosage "5 mg" gives "Name · 5 mg"; a blank dosage gives
     * just the name; several doses give a comma-separated list of names.
     */
    private fun slotTitle(slot: List<DoseOccurrence>): String =
        if (slot.size == 1) {
            val occ = slot.first()
            val dosage = occ.medicine.dosage.trim()
            if (dosage.isNotEmpty()) "${occ.medicine.name} · $dosage" else occ.medicine.name
        } else {
            slot.joinToString(", ") { it.medicine.name }
        }

    private fun slotSubtitle(slot: List<DoseOccurrence>): String =
        if (slot.size == 1) {
            DoseNotificationHelper.formLabel(context, slot.first().medicine.form)
        } else {
            // Several doses get the dose_slot_lead string formatted with their count.
            context.getString(R.string.dose_slot_lead, slot.size)
        }

    /**
     * The code is derived from medicine and fire time, so the same snooze requested twice replaces
     * its earlier alarm, and it lies in the range cancelAll clears.
     */
    fun scheduleSnooze(medicineId: Int, scheduledAtMillis: Long, fireAtMillis: Long, title: String) {
        scheduleExact(
            requestCode = snoozeRequestCode(medicineId, fireAtMillis),
            triggerAtMillis = fireAtMillis,
            medicineIds = intArrayOf(medicineId),
            scheduledAtMillis = scheduledAtMillis,
            title = title,
            kind = KIND_PRIMARY,
            action = ACTION_DOSE_ALARM,
        )
    }

    /**
     * Posts the low-stock notification, then records the analytics event.
     */
    fun notifyLowStock(medicineName: String, stock: Int) {
        DoseNotificationHelper.showLowStock(context, medicineName, stock)
        analytics.log(AnalyticsEvent.LowStockShown)
    }

    /**
     * Before Android 12 exact alarms need no special access, so this reports true.
     */
    fun canScheduleExactAlarms(): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            alarmManager.canScheduleExactAlarms()
        } else {
            true
        }

    /**
     * PendingIntent identity uses request code and intent action/component, not extras, so
     * FLAG_UPDATE_CURRENT on a reused code overwrites the extras of the existing alarm.
     */
    private fun scheduleExact(
        requestCode: Int,
        triggerAtMillis: Long,
        medicineIds: IntArray,
        scheduledAtMillis: Long,
        title: String,
        kind: String,
        action: String,
    ) {
        val intent = Intent(context, DoseAlarmReceiver::class.java).apply {
            this.action = action
            addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
            putExtra(EXTRA_MEDICINE_IDS, medicineIds)
            putExtra(EXTRA_SCHEDULED_AT, scheduledAtMillis)
            putExtra(EXTRA_TITLE, title)
            putExtra(EXTRA_KIND, kind)
        }
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        // Falls back to an inexact alarm when exact alarms are not allowed or the system throws
        // SecurityException, so the reminder is still delivered, possibly late.
        try {
            if (canScheduleExactAlarms()) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent)
            } else {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent)
            }
        } catch (_: SecurityException) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent)
        }
    }

    /**
     * Walks the dose range 1000..1200 inclusive and the whole snooze range 5000..14999, one lookup
     * per code.
     */
    private fun cancelAll() {
        for (requestCode in BASE_REQUEST..MAX_PRIMARY_REQUEST_END) {
            cancelPending(requestCode, ACTION_DOSE_ALARM)
        }
        for (requestCode in SNOOZE_BASE until SNOOZE_BASE + SNOOZE_SPAN) {
            cancelPending(requestCode, ACTION_DOSE_ALARM)
        }
        cancelLiveActivityLifecycle()
    }

    /**
     * The intent carries only action and component because extras do not take part in matching;
     * FLAG_NO_CREATE returns null when no such PendingIntent exists, so nothing is created just to
     * cancel it.
     */
    private fun cancelPending(requestCode: Int, action: String) {
        val intent = Intent(context, DoseAlarmReceiver::class.java).apply {
            this.action = action
        }
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE,
        ) ?: return
        alarmManager.cancel(pendingIntent)
        // Cancelling the PendingIntent itself as well keeps a later FLAG_NO_CREATE lookup from
        // finding it.
        pendingIntent.cancel()
    }

    companion object {
        private const val HORIZON_DAYS = 7
        private const val BASE_REQUEST = 1000
        private const val MAX_ALARMS = 200
        /**
         * Inclusive upper bound, so dose alarms use codes 1000..1200.
         */
        private const val MAX_PRIMARY_REQUEST_END = BASE_REQUEST + MAX_ALARMS
        private const val SNOOZE_BASE = 5000
        /**
         * Snooze codes span 5000..14999 numerically; the live-activity codes 9001..9004 fall
         * inside it but use a different action, so their PendingIntents stay distinct.
         */
        private const val SNOOZE_SPAN = 10000
        private const val LA_START_REQUEST = 9001
        private const val LA_PHASE_REQUEST = 9002
        private const val LA_END_REQUEST = 9003
        private const val LA_SNOOZE_REQUEST = 9004

        const val ACTION_DOSE_ALARM = "com.brarovo.pillbox.DOSE_ALARM"
        const val ACTION_LIVE_ACTIVITY_SYNC = "com.brarovo.pillbox.LIVE_ACTIVITY_SYNC"
        const val ACTION_TAKE = "com.brarovo.pillbox.TAKE"
        const val ACTION_SKIP = "com.brarovo.pillbox.SKIP"
        const val ACTION_SNOOZE = "com.brarovo.pillbox.SNOOZE"
        const val KIND_PRIMARY = "primary"
        const val KIND_MISSED = "missed"
        const val EXTRA_MEDICINE_IDS = "medicine_ids"
        const val EXTRA_SCHEDULED_AT = "scheduled_at"
        const val EXTRA_TITLE = "title"
        const val EXTRA_KIND = "kind"
        const val EXTRA_ANALYTICS_SOURCE = "analytics_source"

        /**
         * Seconds are truncated to Int. Kotlin's infix and binds looser than %, so the sum is
         * masked with 0x7fffffff % SNOOZE_SPAN, which is 3647, giving codes from 5000 to 8647.
         * Example: medicine 1 at second 10 gives 41 and 3647, which is 41, so 5041.
         */
        internal fun snoozeRequestCode(medicineId: Int, fireAtMillis: Long): Int {
            val seconds = (fireAtMillis / 1000L).toInt()
            return (SNOOZE_BASE + ((medicineId * 31 + seconds) and 0x7fffffff) % SNOOZE_SPAN)
        }

        /**
         * A snooze ending after the due time pushes the base later; an earlier or null snooze is
         * ignored.
         */
        internal fun missedBaseMillis(dueDateMillis: Long, snoozeUntilMillis: Long?): Long =
            if (snoozeUntilMillis != null && snoozeUntilMillis > dueDateMillis) {
                snoozeUntilMillis
            } else {
                dueDateMillis
            }

        /**
         * The next scheduled time counts only when strictly later; otherwise the end is one day
         * after the dose.
         */
        internal fun missedReminderEndDateMillis(
            scheduledAtMillis: Long,
            nextScheduledAtMillis: Long?,
        ): Long =
            if (nextScheduledAtMillis != null && nextScheduledAtMillis > scheduledAtMillis) {
                nextScheduledAtMillis
            } else {
                scheduledAtMillis + TimeUnit.DAYS.toMillis(1)
            }

        /**
         * Returns fire times from the start, stepping by the interval, up to but excluding the
         * end; times at or before now are skipped in one jump. Example: start 09:30, interval 60
         * min, now 11:10 gives (100 / 60) + 1 = 2 steps, so the first is 11:30. A start exactly
         * equal to now moves one interval ahead.
         */
        internal fun computeMissedFireDates(
            nowMillis: Long,
            missedStartMillis: Long,
            intervalMillis: Long,
            missedEndDateMillis: Long,
        ): List<Long> {
            if (missedEndDateMillis <= missedStartMillis) return emptyList()
            if (intervalMillis <= 0) return emptyList()
            var fireAt = missedStartMillis
            if (fireAt <= nowMillis) {
                val intervalsBehind = ((nowMillis - fireAt) / intervalMillis) + 1
                fireAt += intervalsBehind * intervalMillis
            }
            val dates = mutableListOf<Long>()
            while (fireAt < missedEndDateMillis) {
                dates.add(fireAt)
                fireAt += intervalMillis
            }
            return dates
        }
    }
}
