/*
 * Lists the active profile's medicines and switches a medicine's enabled flag. The list follows
 * the active profile id and moves to the new profile's flow whenever the id changes. A toggle
 * first rechecks read-only status, then saves, logs the event and reschedules reminders.
 */
package com.brarovo.pillbox.ui.medicines

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarovo.pillbox.analytics.AnalyticsEvent
import com.brarovo.pillbox.analytics.AnalyticsService
import com.brarovo.pillbox.data.prefs.AppPreferencesStore
import com.brarovo.pillbox.data.repo.PillboxRepository
import com.brarovo.pillbox.domain.Medicine
import com.brarovo.pillbox.reminders.ReminderScheduler
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class MedicinesViewModel @Inject constructor(
  private val repository: PillboxRepository,
  private val prefs: AppPreferencesStore,
  private val reminderScheduler: ReminderScheduler,
  private val analytics: AnalyticsService,
) : ViewModel() {
  /**
   * flatMapLatest drops the previous profile's flow on each id change, and the list stays empty
   * until the first emission.
   */
  val medicines = prefs.activeProfileId.flatMapLatest { profileId ->
    repository.observeMedicines(profileId)
  }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

  fun toggle(medicine: Medicine, enabled: Boolean, onReadOnlyBlocked: () -> Unit) {
    viewModelScope.launch {
      // Reads the current id and profile list at call time rather than a cached state; a missing
      // profile counts as writable.
      if (activeProfileIsReadOnly()) {
        onReadOnlyBlocked()
        return@launch
      }
      repository.saveMedicine(medicine.copy(isEnabled = enabled))
      analytics.log(AnalyticsEvent.MedicineToggled(enabled))
      reminderScheduler.rescheduleAll()
    }
  }

  private suspend fun activeProfileIsReadOnly(): Boolean {
    val activeProfileId = prefs.activeProfileId.first()
    return repository.fetchProfiles().firstOrNull { it.id == activeProfileId }?.isReadOnly == true
  }
}
