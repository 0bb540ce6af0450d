package com.brarovo.pillbox.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class ActiveProfileFlowCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key becomes 1; a stored 0 or negative value, e.g. -3, is raised to 1.
        collector.emit(
            (value[AppPreferencesStore.Keys.activeProfile] ?: 1)
                .coerceAtLeast(1)
        )
    }
}
