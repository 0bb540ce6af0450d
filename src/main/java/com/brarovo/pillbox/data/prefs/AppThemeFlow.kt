package com.brarovo.pillbox.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map

class AppThemeFlow(private val source: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // An unset key reads as "care". Stored strings pass through unchecked, so unknown names
        // reach collectors.
        source.map { prefs -> prefs[AppPreferencesStore.Keys.appTheme] ?: "care" }
            .collect(collector)
    }
}
