package com.brarovo.pillbox.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map

class BackgroundStyleFlow(private val source: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // An unset key reads as "softOrbs". Stored strings are not checked against known styles
        // before emitting.
        source.map { prefs -> prefs[AppPreferencesStore.Keys.backgroundStyle] ?: "softOrbs" }
            .collect(collector)
    }
}
