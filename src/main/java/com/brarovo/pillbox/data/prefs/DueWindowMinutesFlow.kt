package com.brarovo.pillbox.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DueWindowMinutesFlow(private val source: Flow<Preferences>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        source.collect { prefs ->
            val value = prefs[AppPreferencesStore.Keys.dueWindowMinutes] ?: 60
            // Missing or unlisted stored values collapse to 60, so out-of-range values never reach
            // collectors.
            collector.emit(if (value in AppPreferencesStore.dueWindowMinuteOptions) value else 60)
        }
    }
}
