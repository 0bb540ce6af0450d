package com.brarovo.pillbox.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map

class GlassinessFlow(private val source: Flow<Preferences>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // An unset key reads as 1. Stored values are not range-checked here, unlike text size.
        source.map { prefs -> prefs[AppPreferencesStore.Keys.glassiness] ?: 1 }
            .collect(collector)
    }
}
