package com.brarovo.pillbox.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class PlayStoreUrlFlowCollector(
    private val collector: FlowCollector<String?>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // There is no default, so a missing key is emitted as null.
        collector.emit(value[AppPreferencesStore.Keys.playStoreUrl])
    }
}
