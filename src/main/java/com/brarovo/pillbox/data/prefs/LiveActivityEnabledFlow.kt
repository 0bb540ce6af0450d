package com.brarovo.pillbox.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits once per preferences snapshot; a missing key counts as enabled, not disabled.
 */
class LiveActivityEnabledFlow(private val source: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect { prefs -> collector.emit(prefs[AppPreferencesStore.Keys.liveActivityEnabled] ?: true) }
    }
}
