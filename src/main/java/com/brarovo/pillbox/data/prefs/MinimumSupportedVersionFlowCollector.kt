package com.brarovo.pillbox.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class MinimumSupportedVersionFlowCollector(
    private val collector: FlowCollector<String>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key emits an empty string rather than null, so collectors never see null here.
        collector.emit(value[AppPreferencesStore.Keys.minimumSupportedVersion].orEmpty())
    }
}
