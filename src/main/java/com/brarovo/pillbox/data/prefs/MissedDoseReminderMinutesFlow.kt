package com.brarovo.pillbox.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MissedDoseReminderMinutesFlow(private val source: Flow<Preferences>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        source.collect { prefs ->
            val value = prefs[AppPreferencesStore.Keys.missedDoseReminderMinutes] ?: 0
            // Zero is both the missing-key default and the fallback for any value outside
            // missedDoseReminderMinuteOptions.
            collector.emit(if (value in AppPreferencesStore.missedDoseReminderMinuteOptions) value else 0)
        }
    }
}
