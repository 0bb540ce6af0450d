/*
 * Builds the Today screen's state for the active profile and handles profile switching, taking a
 * dose and undoing one. The active profile id and the profile list drive an inner flow that merges
 * that profile's medicines, the day's dose records and the due window into slots and progress.
 * Each action writes through preferences or the repository first and then asks the reminder
 * scheduler to reschedule, so reminders are recomputed from the stored data.
 */
package com.brarovo.pillbox.ui.today

import android.content.Context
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
import com.brarovo.pillbox.reminders.ReminderScheduler
import com.brarovo.pillbox.wear.WearSnapshotPublisher
import com.brarovo.pillbox.widgets.TodayProgressWidgets
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class TodayViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val repository: PillboxRepository,
    private val prefs: AppPreferencesStore,
    private val reminderScheduler: ReminderScheduler,
    private val analytics: AnalyticsService,
    private val wearPublisher: WearSnapshotPublisher
) : ViewModel() {
    /**
     * The day bounds are computed once, when the ViewModel is created, so records are queried for
     * that day for as long as this instance lives.
     */
    private val dayStart = DoseSchedule.startOfDay(System.currentTimeMillis())
    private val dayEnd = dayStart + TimeUnit.DAYS.toMillis(1)

    /**
     * flatMapLatest cancels the previous inner combine whenever the profile id or profile list
     * changes. WhileSubscribed(5_000) keeps upstream collection alive for five seconds after the
     * last collector leaves, and TodayUiState() is exposed until the first combined value arrives.
     */
    val uiState: StateFlow<TodayUiState> = combine(
        prefs.activeProfileId,
        repository.observeProfiles()
    ) { profileId, profiles -> profileId to profiles }
        .flatMapLatest { (profileId, profiles) ->
            combine(
                repository.observeMedicines(profileId),
                repository.observeDoseRecords(dayStart, dayEnd),
                prefs.dueWindowMinutes
            ) { medicines, records, windowMinutes ->
                val windowMs = TimeUnit.MINUTES.toMillis(windowMinutes.toLong())
                // Disabled medicines are filtered out first, so they appear in neither the slots
                // nor the taken and total counts.
                val occurrences = DoseScheduleBuilder.occurrences(
                    medicines = medicines.filter { it.isEnabled },
                    records = records,
                    dayStartMillis = dayStart,
                    dueWindowMillis = windowMs
                )
                val slots = DoseScheduleBuilder.groupIntoSlots(occurrences)
                val taken = occurrences.count { it.status == DoseOccurrenceStatus.taken }
                val total = occurrences.size
                // For example, 3 taken of 4 occurrences gives progress 0.75. An empty day gives 0
                // rather than the NaN that 0 / 0f would produce.
                TodayUiState(
                    slots = slots,
                    progress = if (total == 0) 0f else taken / total.toFloat(),
                    takenCount = taken,
                    totalCount = total,
                    profiles = profiles,
                    activeProfileId = profileId
                )
            }
        }
        .stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            TodayUiState()
        )

    fun selectProfile(profileId: Int) {
        // Re-selecting the current profile does nothing. Before the first emission, the comparison
        // is against the default state's id.
        if (profileId == uiState.value.activeProfileId) return
        viewModelScope.launch {
            // The preference is written before the follow-up calls so that rescheduling, widgets
            // and the wear snapshot run after the new profile is stored.
            prefs.setActiveProfileId(profileId)
            reminderScheduler.rescheduleAll()
            TodayProgressWidgets.reload(appContext)
            wearPublisher.publishIfNeeded()
        }
    }

    fun take(occurrence: DoseOccurrence) {
        viewModelScope.launch {
            val result = repository.saveTakenDose(
                DoseRecord(
                    medicineId = occurrence.medicine.id,
                    scheduledAtMillis = occurrence.scheduledAtMillis,
                    status = DoseRecordStatus.taken
                ),
                true
            )
            // A low-stock notice is sent only when the repository flags low stock and also returns
            // the updated medicine. A null stock quantity is reported as 0.
            if (result.isLowStock) {
                result.updatedMedicine?.let {
                    reminderScheduler.notifyLowStock(it.name, it.quantityInStock ?: 0)
                }
            }
            analytics.log(AnalyticsEvent.DoseTaken(AnalyticsDoseSource.today, 1))
            reminderScheduler.rescheduleAll()
        }
    }

    fun undo(occurrence: DoseOccurrence) {
        viewModelScope.launch {
            // Unlike selectProfile, undo and take refresh only reminders here, not widgets or the
            // wear snapshot.
            repository.clearTakenDose(occurrence.medicine.id, occurrence.scheduledAtMillis, true)
            reminderScheduler.rescheduleAll()
        }
    }
}
