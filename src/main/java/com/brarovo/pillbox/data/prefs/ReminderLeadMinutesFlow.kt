package com.brarovo.pillbox.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ReminderLeadMinutesFlow(private val source: Flow<Preferences>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        source.collect { prefs ->
            val value = prefs[AppPreferencesStore.Keys.reminderLeadMinutes] ?: 5
            // A missing key and any stored value outside reminderLeadMinuteOptions both emit the
            // default of 5.
            collector.emit(if (value in AppPreferencesStore.reminderLeadMinuteOptions) value else 5)
        }
    }
}
