/*
 * Turns preference and repository flows into StateFlows the main shell can read at once, each kept
 * collected until five seconds after its last subscriber leaves.
 */
package com.brarovo.pillbox.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarovo.pillbox.data.prefs.AppPreferencesStore
import com.brarovo.pillbox.data.repo.PillboxRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/** Exposes the background style and the active profile's read-only state to the main app shell. */
@HiltViewModel
class MainChromeViewModel @Inject constructor(
  prefs: AppPreferencesStore,
  repository: PillboxRepository,
) : ViewModel() {
  val backgroundStyle = prefs.backgroundStyle.stateIn(
    scope = viewModelScope,
    started = SharingStarted.WhileSubscribed(5_000),
    initialValue = "softOrbs",
  )

  /**
   * Re-evaluates whenever the active id or the profile list emits; an id with no matching profile
   * gives false, as it is before the first emission.
   */
  val activeProfileReadOnly = prefs.activeProfileId.combine(repository.observeProfiles()) { id, profiles ->
    profiles.firstOrNull { it.id == id }?.isReadOnly == true
  }.stateIn(
    scope = viewModelScope,
    started = SharingStarted.WhileSubscribed(5_000),
    initialValue = false,
  )
}
