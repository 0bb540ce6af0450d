package com.brarovo.pillbox.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ColorAppearanceFlow(private val source: Flow<Preferences>) : Flow<ColorAppearance> {
    override suspend fun collect(collector: FlowCollector<ColorAppearance>) {
        source.collect { prefs ->
            val raw = prefs[AppPreferencesStore.Keys.colorAppearance]
            // Stored text must match a constant name exactly; missing, unknown or differently
            // cased text gives system.
            collector.emit(ColorAppearance.entries.firstOrNull { it.name == raw } ?: ColorAppearance.system)
        }
    }
}
