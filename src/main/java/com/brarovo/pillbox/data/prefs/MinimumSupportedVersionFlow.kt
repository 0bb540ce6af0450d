package com.brarovo.pillbox.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MinimumSupportedVersionFlow(
    private val source: Flow<Preferences>
) : Flow<String> {
    /**
     * Every collect subscribes to the source again; nothing is cached between collectors.
     */
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(MinimumSupportedVersionFlowCollector(collector))
    }
}
