/*
 * Holds Compose-observed state for a single dose or a group of doses sharing one time, and runs
 * take, untake and snooze actions on them. loadDose and loadSlot rebuild the day's occurrences
 * from repository medicines and dose records through DoseScheduleBuilder, then keep the one
 * matching the requested time. Single-dose actions work on occurrence and slot actions work on
 * slot, so a load must finish first or the action silently returns. Each action checks isUpdating
 * and hidesActions, persists the change, replaces local state with an updated copy, calls
 * rescheduleAll, waits 900 ms and then invokes onDone.
 */
package com.brarovo.pillbox.ui.dose

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarovo.pillbox.analytics.AnalyticsDoseSource
import com.brarovo.pillbox.analytics.AnalyticsEvent
import com.brarovo.pillbox.analytics.AnalyticsService
import com.brarovo.pillbox.data.prefs.AppPreferencesStore
import com.brarovo.pillbox.data.repo.PillboxRepository
import com.brarovo.pillbox.domain.DoseOccurrence
import com.brarovo.pillbox.domain.DoseOccurrenceStatus
import com.brarovo.pillbox.domain.DoseRecord
import com.brarovo.pillbox.domain.DoseRecordStatus
import com.brarovo.pillbox.domain.DoseSchedule
import com.brarovo.pillbox.domain.DoseScheduleBuilder
import com.brarovo.pillbox.domain.DoseTimeSlot
import com.brarovo.pillbox.reminders.ReminderScheduler
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** State + actions for the dose-detail and multi-dose slot screens. */
@HiltViewModel
class DoseViewModel @Inject constructor(
    private val repository: PillboxRepository,
    private val prefs: AppPreferencesStore,
    private val reminderScheduler: ReminderScheduler,
    private val analytics: AnalyticsService,
) : ViewModel() {
    /**
     * The dose shown on the detail screen, set by loadDose and replaced by copies after each
     * single-dose action; null when the medicine or a matching occurrence was not found, which
     * makes every single-dose action a no-op.
     */
    var occurrence: DoseOccurrence? by mutableStateOf(null)
        private set

    /** A group of doses sharing one time-of-day — set by [loadSlot]. */
    var slot: DoseTimeSlot? by mutableStateOf(null)
        private set

    /** Single-dose taken state (detail screen). */
    var isTaken: Boolean by mutableStateOf(false)
        private set

    /** Hides the action row, e.g. once an action has completed or nothing is actionable. */
    var hidesActions: Boolean by mutableStateOf(false)
        private set

    /**
     * Set inside each action's coroutine and cleared in its finally block, so a thrown exception
     * or cancellation does not leave the action row stuck.
     */
    var isUpdating: Boolean by mutableStateOf(false)
        private set

    /** Message set after an action completes. */
    var toastMessage: String? by mutableStateOf(null)
        private set

    /**
     * Stays 10 until a load reads the stored preference.
     */
    var snoozeMinutes: Int by mutableIntStateOf(10)
        private set

    /**
     * Actions are re-enabled and the toast cleared even when loading yields null, because the
     * single-dose actions already return early on a null occurrence.
     */
    fun loadDose(medicineId: Int, scheduledAt: Long) {
        viewModelScope.launch {
            snoozeMinutes = prefs.snoozeMinutes.first()
            val loaded = loadOccurrence(medicineId, scheduledAt)
            occurrence = loaded
            isTaken = loaded?.status == DoseOccurrenceStatus.taken
            hidesActions = false
            toastMessage = null
        }
    }

    /**
     * hidesActions becomes true both when no slot matched and when the slot has nothing
     * actionable, via isNullOrEmpty on the nullable list.
     */
    fun loadSlot(scheduledAt: Long) {
        viewModelScope.launch {
            snoozeMinutes = prefs.snoozeMinutes.first()
            slot = fetchSlot(scheduledAt)
            hidesActions = slot?.actionable.isNullOrEmpty()
            toastMessage = null
        }
    }

    /**
     * Only enabled medicines of the active profile are used, and records are fetched for one day
     * starting at dayStart, i.e. dayStart to dayStart + 86,400,000 ms. The slot is matched by
     * comparing normalized times on both sides, and the first match wins.
     */
    private suspend fun fetchSlot(scheduledAtMillis: Long): DoseTimeSlot? {
        val profileId = prefs.activeProfileId.first()
        val medicines = repository.fetchMedicines(profileId).filter { it.isEnabled }
        val dayStart = DoseSchedule.startOfDay(scheduledAtMillis)
        val rangeEnd = dayStart + TimeUnit.DAYS.toMillis(1)
        val records = repository.fetchDoseRecords(dayStart, rangeEnd)
        val window = prefs.dueWindowMillis()
        val occurrences = DoseScheduleBuilder.occurrences(medicines, records, dayStart, dueWindowMillis = window)
        return DoseScheduleBuilder.groupIntoSlots(occurrences)
            .firstOrNull {
                DoseTimeSlot.normalize(it.scheduledAtMillis) ==
                    DoseTimeSlot.normalize(scheduledAtMillis)
            }
    }

    /**
     * Unlike fetchSlot, the medicine is looked up by id with no enabled or profile filter. An
     * occurrence matches if its time equals either the normalized or the raw requested time, so
     * both forms of the argument find it.
     */
    private suspend fun loadOccurrence(
        medicineId: Int,
        scheduledAtMillis: Long,
    ): DoseOccurrence? {
        val medicine = repository.medicine(medicineId) ?: return null
        val dayStart = DoseSchedule.startOfDay(scheduledAtMillis)
        val rangeEnd = dayStart + TimeUnit.DAYS.toMillis(1)
        val records = repository.fetchDoseRecords(dayStart, rangeEnd)
        val window = prefs.dueWindowMillis()
        return DoseScheduleBuilder.occurrences(listOf(medicine), records, dayStart, dueWindowMillis = window)
            .firstOrNull {
                it.scheduledAtMillis == DoseTimeSlot.normalize(scheduledAtMillis) ||
                    it.scheduledAtMillis == scheduledAtMillis
            }
    }

    // --- single-dose actions ---

    fun markTakenWithToast(toast: String, onDone: () -> Unit) {
        // Snapshotting the property into a local val lets the coroutine copy a stable value even
        // if occurrence is reassigned meanwhile.
        val occurrence = occurrence ?: return
        if (isUpdating || hidesActions) return
        viewModelScope.launch {
            isUpdating = true
            try {
                val takenRecord = DoseRecord(
                    medicineId = occurrence.medicine.id,
                    scheduledAtMillis = occurrence.scheduledAtMillis,
                    status = DoseRecordStatus.taken,
                )
                // decrementInventory lowers stock; the low-stock notification uses the returned
                // medicine and reports 0 when its quantity is null.
                val outcome = repository.saveTakenDose(takenRecord, decrementInventory = true)
                if (outcome.isLowStock) {
                    outcome.updatedMedicine?.let {
                        reminderScheduler.notifyLowStock(it.name, it.quantityInStock ?: 0)
                    }
                }
                // Keeps the old medicine when the repository returns no updated one, so the screen
                // never loses its medicine data.
                val medicine = outcome.updatedMedicine ?: occurrence.medicine
                this@DoseViewModel.occurrence = occurrence.copy(
                    medicine = medicine,
                    status = DoseOccurrenceStatus.taken,
                    takenAtMillis = System.currentTimeMillis(),
                )
                // isTaken and hidesActions change together, so a second tap is rejected by the
                // hidesActions guard.
                isTaken = true
                hidesActions = true
                toastMessage = toast
                analytics.log(AnalyticsEvent.DoseTaken(AnalyticsDoseSource.doseDetail, 1))
                // onDone runs only after the state, toast and reminders are updated plus a 900 ms
                // pause; if the scope is cancelled during the delay, onDone is skipped but finally
                // still clears isUpdating.
                reminderScheduler.rescheduleAll()
                delay(900)
                onDone()
            } finally {
                isUpdating = false
            }
        }
    }

    fun unmarkTakenWithToast(toast: String, onDone: () -> Unit) {
        // Besides the shared guards, this requires the dose to be currently taken.
        val occurrence = occurrence ?: return
        if (!isTaken || isUpdating || hidesActions) return
        viewModelScope.launch {
            isUpdating = true
            try {
                val outcome = repository.clearTakenDose(
                    medicineId = occurrence.medicine.id,
                    scheduledAtMillis = occurrence.scheduledAtMillis,
                    restoreInventory = true,
                )
                // When nothing was cleared, no state, toast or callback changes; only isUpdating
                // is reset.
                if (outcome.didClear) {
                    val now = System.currentTimeMillis()
                    val window = prefs.dueWindowMillis()
                    // Recomputes status from the clock: with an 08:00 dose and a 30-minute window,
                    // now 07:50 gives upcoming, 08:30 gives due (the bound is inclusive) and 08:31
                    // gives missed.
                    val status = when {
                        occurrence.scheduledAtMillis > now -> DoseOccurrenceStatus.upcoming
                        now <= occurrence.scheduledAtMillis + window -> DoseOccurrenceStatus.due
                        else -> DoseOccurrenceStatus.missed
                    }
                    this@DoseViewModel.occurrence = occurrence.copy(
                        medicine = outcome.updatedMedicine ?: occurrence.medicine,
                        status = status,
                        takenAtMillis = null,
                        snoozedUntilMillis = null,
                    )
                    isTaken = false
                    // Actions stay hidden after untaking as well, so the user cannot re-take
                    // before onDone navigates or a reload resets the flag.
                    hidesActions = true
                    toastMessage = toast
                    reminderScheduler.rescheduleAll()
                    delay(900)
                    onDone()
                }
            } finally {
                isUpdating = false
            }
        }
    }

    fun snoozeWithToast(toast: String, onDone: () -> Unit) {
        // isTaken is left untouched here; the copy below sets status to snoozed and clears
        // takenAtMillis.
        val occurrence = occurrence ?: return
        if (isUpdating || hidesActions) return
        viewModelScope.launch {
            isUpdating = true
            try {
                val now = System.currentTimeMillis()
                // The snooze length comes from prefs.snoozeMillis at action time, not from the
                // cached snoozeMinutes field.
                val until = now + prefs.snoozeMillis()
                repository.saveSnoozedDose(occurrence.medicine.id, occurrence.scheduledAtMillis, until)
                this@DoseViewModel.occurrence = occurrence.copy(
                    status = DoseOccurrenceStatus.snoozed,
                    takenAtMillis = null,
                    snoozedUntilMillis = until,
                )
                hidesActions = true
                toastMessage = toast
                analytics.log(AnalyticsEvent.DoseSnoozed(AnalyticsDoseSource.doseDetail, 1))
                reminderScheduler.rescheduleAll()
                delay(900)
                onDone()
            } finally {
                isUpdating = false
            }
        }
    }

    // --- multi-dose (slot) actions ---

    fun takeAllWithToast(toast: String, onDone: () -> Unit) {
        // Only the slot's actionable occurrences are saved; the shared guards plus an empty
        // actionable list stop the action before launching.
        val currentSlot = slot ?: return
        val actionable = currentSlot.actionable
        if (actionable.isEmpty() || isUpdating || hidesActions) return
        viewModelScope.launch {
            isUpdating = true
            try {
                // Saves run one after another; if one throws, earlier saves stay persisted while
                // the local slot is not updated, because the exception skips straight to finally.
                for (occurrence in actionable) {
                    val takenRecord = DoseRecord(
                        medicineId = occurrence.medicine.id,
                        scheduledAtMillis = occurrence.scheduledAtMillis,
                        status = DoseRecordStatus.taken,
                    )
                    val outcome = repository.saveTakenDose(takenRecord, decrementInventory = true)
                    if (outcome.isLowStock) {
                        outcome.updatedMedicine?.let {
                            reminderScheduler.notifyLowStock(it.name, it.quantityInStock ?: 0)
                        }
                    }
                }

                // Updates the local copy by medicine id, so any occurrence in the slot sharing an
                // id with an actionable one is marked taken with the same now timestamp.
                val takenIds = actionable.map { it.medicine.id }.toSet()
                val now = System.currentTimeMillis()
                val updated = currentSlot.occurrences.map { occ ->
                    if (occ.medicine.id in takenIds) {
                        occ.copy(
                            status = DoseOccurrenceStatus.taken,
                            takenAtMillis = now,
                        )
                    } else occ
                }
                this@DoseViewModel.slot = currentSlot.copy(occurrences = updated)
                hidesActions = true
                toastMessage = toast
                // The event count is the number of saved doses, e.g. 3 for a slot with three
                // actionable doses.
                analytics.log(AnalyticsEvent.DoseTaken(AnalyticsDoseSource.takeAll, actionable.size))
                reminderScheduler.rescheduleAll()
                delay(900)
                onDone()
            } finally {
                isUpdating = false
            }
        }
    }

    fun snoozeAllWithToast(toast: String, onDone: () -> Unit) {
        val currentSlot = slot ?: return
        val actionable = currentSlot.actionable
        if (actionable.isEmpty() || isUpdating || hidesActions) return
        viewModelScope.launch {
            isUpdating = true
            try {
                val now = System.currentTimeMillis()
                // A single until value is computed once and shared, so every dose in the slot
                // snoozes to the same instant.
                val until = now + prefs.snoozeMillis()
                for (occurrence in actionable) {
                    repository.saveSnoozedDose(occurrence.medicine.id, occurrence.scheduledAtMillis, until)
                }

                // Occurrences are matched by medicine id as in take-all, and snoozed ones get
                // takenAtMillis cleared.
                val snoozedIds = actionable.map { it.medicine.id }.toSet()
                val updated = currentSlot.occurrences.map { occ ->
                    if (occ.medicine.id in snoozedIds) {
                        occ.copy(
                            status = DoseOccurrenceStatus.snoozed,
                            takenAtMillis = null,
                            snoozedUntilMillis = until,
                        )
                    } else occ
                }
                this@DoseViewModel.slot = currentSlot.copy(occurrences = updated)
                hidesActions = true
                toastMessage = toast
                // Logged with the takeAll source and the count of snoozed doses.
                analytics.log(AnalyticsEvent.DoseSnoozed(AnalyticsDoseSource.takeAll, actionable.size))
                // Reminders are rescheduled only after every snooze is saved, so the scheduler
                // sees the full set of new snooze times.
                reminderScheduler.rescheduleAll()
                delay(900)
                onDone()
            } finally {
                isUpdating = false
            }
        }
    }
}
