package com.brarovo.pillbox.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SnoozeMinutesFlow(private val source: Flow<Preferences>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Re-emits on every preferences change, even unrelated keys; a missing key yields 10.
        source.collect { prefs ->
            val value = prefs[AppPreferencesStore.Keys.snoozeMinutes] ?: 10
            // Stored values outside the offered options fall back to the default
            collector.emit(if (value in AppPreferencesStore.snoozeMinuteOptions) value else 10)
        }
    }
}
