package com.brarovo.pillbox.ui.navigation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarovo.pillbox.analytics.AnalyticsEvent
import com.brarovo.pillbox.analytics.AnalyticsService
import com.brarovo.pillbox.analytics.AnalyticsUserProperty
import com.brarovo.pillbox.data.prefs.AppPreferencesStore
import com.brarovo.pillbox.remote.DeprecationGate
import com.brarovo.pillbox.remote.DeprecationState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Drives App entry. Re-checks the deprecation flag on every launch via
 * [DeprecationGate], and decides the start route:
 *  - "deprecated" if [DeprecationState.isDeprecated];
 *  - onboarding on first launch, main screen otherwise.
 */
@HiltViewModel
class LaunchViewModel @Inject constructor(
    private val prefs: AppPreferencesStore,
    private val deprecationGate: DeprecationGate,
    private val analytics: AnalyticsService,
) : ViewModel() {

    /** Null while the gate is still resolving; then one of the [Routes] strings. */
    var startRoute: String? by mutableStateOf(null)
        private set

    /** The resolved gate state. */
    var deprecation: DeprecationState? by mutableStateOf(null)
        private set

    init {
        // Runs once per ViewModel instance, so the gate is re-evaluated only when a new instance
        // is created; startRoute stays null until it finishes.
        viewModelScope.launch {
            val state = deprecationGate.refreshAndEvaluate()
            // The deprecation state is set before startRoute, so a screen reacting to a non-null
            // route can already read it.
            deprecation = state
            // Deprecation is checked first, so a deprecated app never shows onboarding or main,
            // and the onboarding flag is read only when not deprecated.
            startRoute = when {
                state.isDeprecated -> Routes.Deprecated
                // first() suspends until the preference flow emits, then takes that current value.
                !prefs.didCompleteOnboarding.first() -> Routes.Onboarding
                else -> Routes.Main
            }
        }
    }

    /**
     * Marks first-run onboarding as done, logs the onboarding-complete event
     * and sets the matching user property, then calls [onDone].
     */
    fun completeOnboarding(pagesSeen: Int, onDone: () -> Unit) {
        // The flag is saved before analytics and onDone. If viewModelScope is cancelled first,
        // onDone never runs.
        viewModelScope.launch {
            prefs.setDidCompleteOnboarding(true)
            analytics.log(AnalyticsEvent.OnboardingComplete(pagesSeen))
            analytics.setUserProperty(AnalyticsUserProperty.didCompleteOnboarding, "true")
            onDone()
        }
    }
}
