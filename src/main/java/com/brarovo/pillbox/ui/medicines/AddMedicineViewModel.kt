/*
 * Holds the Compose state for a multi-step form that creates a new medicine or edits an existing
 * one, and persists the result. `load` fills the fields from the repository once, and the screen
 * then moves through `AddMedicineStep` values with `goNext` and `goBack`, each forward move gated
 * by `canGoNext`. `save` and `delete` first check whether the active profile is read-only; if so
 * they only raise `showReadOnlyAlert`. Otherwise they write to the repository, optionally
 * back-fill taken dose records for past slots, log analytics, refresh the medicine-count user
 * property, reschedule all reminders, and finally call `onDone`.
 */
package com.brarovo.pillbox.ui.medicines

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarovo.pillbox.analytics.AnalyticsEvent
import com.brarovo.pillbox.analytics.AnalyticsService
import com.brarovo.pillbox.analytics.AnalyticsUserProperty
import com.brarovo.pillbox.data.prefs.AppPreferencesStore
import com.brarovo.pillbox.data.repo.PillboxRepository
import com.brarovo.pillbox.domain.DoseRecord
import com.brarovo.pillbox.domain.DoseRecordStatus
import com.brarovo.pillbox.domain.DoseSchedule
import com.brarovo.pillbox.domain.Medicine
import com.brarovo.pillbox.domain.MedicineForm
import com.brarovo.pillbox.domain.MedicineFrequency
import com.brarovo.pillbox.domain.MedicineLabelColor
import com.brarovo.pillbox.reminders.ReminderScheduler
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.math.min
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class AddMedicineViewModel @Inject constructor(
    private val repository: PillboxRepository,
    private val prefs: AppPreferencesStore,
    private val reminderScheduler: ReminderScheduler,
    private val analytics: AnalyticsService
) : ViewModel() {

    var step by mutableStateOf(AddMedicineStep.details)
    var name by mutableStateOf("")
    var dosage by mutableStateOf("")
    var form by mutableStateOf(MedicineForm.tablet)
    var frequency by mutableStateOf(MedicineFrequency.everyDay)
    /**
     * New forms start with a single intake slot at 9 * 60 = 540 minutes; `load` and `save` fall
     * back to the same value when the list is empty.
     */
    var intakeTimes by mutableStateOf(listOf(IntakeTimeItem(minutes = 9 * 60)))
    /**
     * Default day set, used only when frequency is `byWeekdays`; `load` restores this same set
     * when a stored medicine has no weekdays.
     */
    var weekdays by mutableStateOf(setOf(2, 3, 4, 5, 6))
    /**
     * Kept as text and parsed with `toIntOrNull`, so "abc", "" or "0" all fail the course check in
     * `frequencyRequirementsMet`.
     */
    var courseDays by mutableStateOf("7")
    var stockText by mutableStateOf("")
    var perDoseText by mutableStateOf("1")
    var labelColor by mutableStateOf(MedicineLabelColor.sage)
    /**
     * Always stored as a start-of-day value, so the comparisons in the validity checks and setters
     * compare whole days.
     */
    var scheduleStartMillis by mutableStateOf(DoseSchedule.startOfDay(System.currentTimeMillis()))
    var hasScheduleEnd by mutableStateOf(false)
    /**
     * Initialised from the start day captured at construction; it matters only while
     * `hasScheduleEnd` is true.
     */
    var scheduleEndMillis by mutableStateOf(scheduleStartMillis)
    var markPastAsTaken by mutableStateOf(true)
    var showDeleteConfirm by mutableStateOf(false)
    var showReadOnlyAlert by mutableStateOf(false)

    /**
     * 0 means a new medicine; `isEditing`, `delete` and the id passed to `save` all depend on this
     * sentinel.
     */
    private var editingId = 0
    private var createdAt = System.currentTimeMillis()
    private var isEnabled = true
    /**
     * Makes `load` run once per ViewModel, so a repeated call from the screen cannot overwrite
     * fields the user has already edited.
     */
    private var didConfigure = false

    val isEditing: Boolean get() = editingId != 0
    val stepNumber: Int get() = step.ordinal + 1
    val stepCount: Int get() = AddMedicineStep.entries.size
    val isLastStep: Boolean get() = step == AddMedicineStep.label
    val canGoBack: Boolean get() = step != AddMedicineStep.details
    /**
     * True only when the start day is before today, e.g. a start of yesterday; a start of today or
     * later gives false.
     */
    val showsMarkPastOption: Boolean
        get() = DoseSchedule.startOfDay(scheduleStartMillis) < DoseSchedule.startOfDay(System.currentTimeMillis())

    val canGoNext: Boolean
        get() = when (step) {
            AddMedicineStep.details -> name.trim().isNotEmpty()
            AddMedicineStep.frequency -> scheduleDatesValid && frequencyRequirementsMet
            AddMedicineStep.times -> intakeTimes.isNotEmpty()
            // The label step is last, so `goNext` does nothing there and saving takes over.
            AddMedicineStep.label -> false
        }

    /**
     * Rechecks the rules of every step regardless of the current step.
     */
    val canSave: Boolean
        get() = name.trim().isNotEmpty() &&
            intakeTimes.isNotEmpty() &&
            frequencyRequirementsMet &&
            scheduleDatesValid

    private val frequencyRequirementsMet: Boolean
        get() = when (frequency) {
            MedicineFrequency.everyDay, MedicineFrequency.everyOtherDay -> true
            MedicineFrequency.byWeekdays -> weekdays.isNotEmpty()
            MedicineFrequency.course -> (courseDays.toIntOrNull() ?: 0) > 0
        }

    private val scheduleDatesValid: Boolean
        get() = if (!hasScheduleEnd) {
            true
        } else {
            DoseSchedule.startOfDay(scheduleEndMillis) >= DoseSchedule.startOfDay(scheduleStartMillis)
        }

    fun load(id: Int?) {
        if (didConfigure) return
        didConfigure = true
        if (id == null) return
        viewModelScope.launch {
            // An unknown id leaves the blank form in place with `editingId` still 0, so a later
            // save creates a new medicine.
            val existing = repository.medicine(id) ?: return@launch
            editingId = existing.id
            name = existing.name
            dosage = existing.dosage
            form = existing.form
            frequency = existing.frequency
            val slots = existing.intakeTimesMinutes.ifEmpty { listOf(9 * 60) }
            intakeTimes = slots.map { IntakeTimeItem(minutes = it) }
            val days = existing.weekdays
            // Stored weekdays are applied even when frequency is not `byWeekdays`, so switching to
            // that frequency shows sensible days.
            weekdays = (if (days.isEmpty()) listOf(2, 3, 4, 5, 6) else days).toSet()
            courseDays = (existing.courseDurationDays ?: 7).toString()
            stockText = existing.quantityInStock?.toString() ?: ""
            perDoseText = (existing.quantityPerDose ?: 1).toString()
            labelColor = existing.labelColor
            createdAt = existing.createdAtMillis
            isEnabled = existing.isEnabled
            scheduleStartMillis = DoseSchedule.startOfDay(existing.scheduleStartDateMillis)
            val endMillis = existing.scheduleEndDateMillis
            if (endMillis != null) {
                hasScheduleEnd = true
                scheduleEndMillis = DoseSchedule.startOfDay(endMillis)
            } else {
                hasScheduleEnd = false
                scheduleEndMillis = scheduleStartMillis
            }
            // When editing, past doses are not marked as taken by default.
            markPastAsTaken = false
        }
    }

    fun goNext() {
        if (!canGoNext) return
        // `getOrNull` makes the call a no-op past the last entry.
        AddMedicineStep.entries.getOrNull(step.ordinal + 1)?.let { step = it }
    }

    fun goBack() {
        // At the first step, index -1 gives null and the step stays unchanged.
        AddMedicineStep.entries.getOrNull(step.ordinal - 1)?.let { step = it }
    }

    fun addIntakeTime() {
        val lastMinutes = intakeTimes.lastOrNull()?.minutes ?: 8 * 60
        // Each new slot is 4 hours after the last one, capped at 23 * 60; e.g. 540 gives 780, 1320
        // gives min(1560, 1380) = 1380, and an empty list gives 480 + 240 = 720.
        val next = minOf(lastMinutes + 4 * 60, 23 * 60)
        intakeTimes = intakeTimes + IntakeTimeItem(minutes = next)
    }

    fun removeIntakeTime(id: String) {
        // Keeps at least one intake time, which `canGoNext` and `canSave` both require.
        if (intakeTimes.size <= 1) return
        intakeTimes = intakeTimes.filterNot { it.id == id }
    }

    fun setIntakeMinutes(id: String, minutes: Int) {
        intakeTimes = intakeTimes.map { if (it.id == id) it.copy(minutes = minutes) else it }
    }

    fun toggleWeekday(day: Int) {
        val current = weekdays.toMutableSet()
        // `add` returns false when the day is already present, so that day is removed instead,
        // toggling membership.
        if (!current.add(day)) current.remove(day)
        weekdays = current
    }

    fun setScheduleStart(millis: Long) {
        val day = DoseSchedule.startOfDay(millis)
        scheduleStartMillis = day
        // Pulls the end day forward so a later start never leaves the end before it.
        if (hasScheduleEnd && DoseSchedule.startOfDay(scheduleEndMillis) < day) {
            scheduleEndMillis = day
        }
        // Only new medicines re-enable back-filling when the start moves into the past; for edits,
        // `load` turned it off and the user's choice is kept.
        if (!isEditing && showsMarkPastOption) {
            markPastAsTaken = true
        }
    }

    fun updateHasScheduleEnd(enabled: Boolean) {
        hasScheduleEnd = enabled
        // Turning the end date on clamps a stale end day up to the current start day.
        if (enabled && DoseSchedule.startOfDay(scheduleEndMillis) < scheduleStartMillis) {
            scheduleEndMillis = scheduleStartMillis
        }
    }

    fun setScheduleEnd(millis: Long) {
        val day = DoseSchedule.startOfDay(millis)
        // Clamps a picked end day earlier than the start to the start day itself.
        scheduleEndMillis = if (day < scheduleStartMillis) scheduleStartMillis else day
    }

    fun save(onDone: () -> Unit) {
        // The read-only check needs a suspend call, so it happens inside the coroutine after this
        // synchronous guard.
        if (!canSave) return

        viewModelScope.launch {
            if (activeProfileIsReadOnly()) {
                showReadOnlyAlert = true
                return@launch
            }
            val profileId = prefs.activeProfileId.first()
            val minutes = Medicine.normalizedTimes(intakeTimes.map { it.minutes })
            // Weekdays are stored only for `byWeekdays`, and the course length only for `course`;
            // every other frequency clears both.
            val (savedWeekdays, courseDuration) = when (frequency) {
                MedicineFrequency.byWeekdays -> Medicine.normalizedWeekdays(weekdays.toList()) to null
                MedicineFrequency.course -> emptyList<Int>() to (courseDays.toIntOrNull())
                else -> emptyList<Int>() to null
            }
            // Falls back to 540 minutes if normalisation leaves no times.
            val savedMinutes = if (minutes.isEmpty()) listOf(9 * 60) else minutes
            // A blank or non-numeric stock or per-dose text is stored as null rather than as 0.
            val stock = stockText.toIntOrNull()
            val perDose = perDoseText.toIntOrNull()
            val medicine = Medicine(
                id = editingId,
                name = name.trim(),
                quantityPerDose = perDose,
                quantityInStock = stock,
                dosage = dosage.trim(),
                form = form,
                intakeTimesMinutes = savedMinutes,
                frequency = frequency,
                weekdays = savedWeekdays,
                courseDurationDays = courseDuration,
                labelColor = labelColor,
                isEnabled = isEnabled,
                createdAtMillis = createdAt,
                scheduleStartDateMillis = scheduleStartMillis,
                scheduleEndDateMillis = if (hasScheduleEnd) scheduleEndMillis else null,
                profileId = profileId
            )
            val saved = repository.saveMedicine(medicine)
            // Uses the medicine returned by `saveMedicine`, and back-fills only when the start day
            // is still before today at save time.
            if (markPastAsTaken && showsMarkPastOption) {
                markPastDosesTaken(saved)
            }
            // `isEditing` still reflects `editingId` from `load`, so this reports whether the form
            // was editing, not anything about the saved record.
            analytics.log(
                AnalyticsEvent.MedicineSaved(
                    isEdit = isEditing,
                    frequency = frequency.name,
                    form = form.name,
                    hasStock = stockText.toIntOrNull() != null,
                    hasEndDate = hasScheduleEnd,
                    markPastTaken = markPastAsTaken && showsMarkPastOption
                )
            )
            // The count and the rescheduling run after the write so they see the saved data;
            // `onDone` runs last, once everything is finished.
            refreshMedicineCountProperty()
            reminderScheduler.rescheduleAll()
            onDone()
        }
    }

    fun delete(onDone: () -> Unit) {
        // Only an edited medicine can be deleted; a new form has nothing stored.
        if (editingId == 0) return
        viewModelScope.launch {
            if (activeProfileIsReadOnly()) {
                showReadOnlyAlert = true
                return@launch
            }
            repository.deleteMedicine(editingId)
            analytics.log(AnalyticsEvent.MedicineDeleted)
            refreshMedicineCountProperty()
            reminderScheduler.rescheduleAll()
            onDone()
        }
    }

    fun clearReadOnlyAlert() { showReadOnlyAlert = false }

    /**
     * A missing profile counts as writable, because `profile?.isReadOnly == true` is false for
     * null.
     */
    private suspend fun activeProfileIsReadOnly(): Boolean {
        val activeId = prefs.activeProfileId.first()
        val profile = repository.fetchProfiles().find { it.id == activeId }
        return profile?.isReadOnly == true
    }

    private suspend fun refreshMedicineCountProperty() {
        val activeId = prefs.activeProfileId.first()
        val count = repository.fetchMedicines(activeId).size
        analytics.setUserProperty(AnalyticsUserProperty.medicineCount, count.toString())
    }

    /**
     * Saves a taken record for every slot from the start day up to now, with each recorded time
     * set to the scheduled time. The window counts whole days including today: a start three days
     * ago gives 3 + 1 = 4 days, capped at 732, and a future start gives zero or fewer days and
     * returns early.
     */
    private suspend fun markPastDosesTaken(medicine: Medicine) {
        val now = System.currentTimeMillis()
        val startDay = DoseSchedule.startOfDay(medicine.scheduleStartDateMillis)
        val windowDays = min(
            ((DoseSchedule.startOfDay(now) - startDay) / TimeUnit.DAYS.toMillis(1)).toInt() + 1,
            732
        )
        if (windowDays <= 0) return

        DoseSchedule.slots(listOf(medicine), startDay, windowDays).forEach { slot ->
            if (slot.second < now) {
                repository.saveDoseRecord(
                    DoseRecord(
                        medicineId = medicine.id,
                        scheduledAtMillis = slot.second,
                        status = DoseRecordStatus.taken,
                        recordedAtMillis = slot.second
                    )
                )
            }
        }
    }
}
