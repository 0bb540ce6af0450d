/*
 * Lets a settings screen list care profiles, switch the active one, and create or delete profiles.
 * Profiles and the active id are StateFlows that start as an empty list and id 1, and stay
 * collected for five seconds after the last subscriber leaves. Each action runs as one coroutine
 * in viewModelScope, so its steps run in order: the change is stored, the profile-count user
 * property is updated for create and delete, then rescheduleAll runs, followed by publishIfNeeded
 * for select and create.
 */
package com.brarovo.pillbox.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarovo.pillbox.analytics.AnalyticsService
import com.brarovo.pillbox.analytics.AnalyticsUserProperty
import com.brarovo.pillbox.data.prefs.AppPreferencesStore
import com.brarovo.pillbox.data.repo.PillboxRepository
import com.brarovo.pillbox.domain.CareProfile
import com.brarovo.pillbox.reminders.ReminderScheduler
import com.brarovo.pillbox.wear.WearSnapshotPublisher
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class ProfilesViewModel @Inject constructor(
    private val repository: PillboxRepository,
    private val prefs: AppPreferencesStore,
    private val reminderScheduler: ReminderScheduler,
    private val analytics: AnalyticsService,
    private val wearPublisher: WearSnapshotPublisher,
) : ViewModel() {
    val profiles = repository.observeProfiles().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val activeId = prefs.activeProfileId.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 1)

    fun select(id: Int) {
        viewModelScope.launch {
            prefs.setActiveProfileId(id)
            reminderScheduler.rescheduleAll()
            wearPublisher.publishIfNeeded()
        }
    }

    fun create(name: String) {
        viewModelScope.launch {
            val clean = name.trim()
            // A blank name ends the coroutine before anything is saved; for example, "  " trims to
            // empty.
            if (clean.isEmpty()) return@launch
            val created = repository.saveProfile(CareProfile(name = clean))
            // The id returned by saveProfile is used, so the newly saved profile becomes active.
            prefs.setActiveProfileId(created.id)
            analytics.setUserProperty(
                AnalyticsUserProperty.profileCount,
                repository.fetchProfiles().size.toString(),
            )
            reminderScheduler.rescheduleAll()
            wearPublisher.publishIfNeeded()
        }
    }

    fun delete(id: Int) {
        viewModelScope.launch {
            repository.deleteProfile(id)
            // The count comes from a fresh fetchProfiles after the delete, so it reflects the
            // removal.
            analytics.setUserProperty(
                AnalyticsUserProperty.profileCount,
                repository.fetchProfiles().size.toString(),
            )
            reminderScheduler.rescheduleAll()
        }
    }
}
