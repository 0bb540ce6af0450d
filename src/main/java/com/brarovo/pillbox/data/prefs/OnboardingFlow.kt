package com.brarovo.pillbox.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map

class OnboardingFlow(private val source: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Emits on every upstream change, even of unrelated keys. An unset key reads as false.
        source.map { prefs -> prefs[AppPreferencesStore.Keys.onboarding] ?: false }
            .collect(collector)
    }
}
