package com.brarovo.pillbox.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class TextSizeFlowCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key emits 0, so an unset size and a stored 0 look the same.
        collector.emit(value[AppPreferencesStore.Keys.textSize] ?: 0)
    }
}
