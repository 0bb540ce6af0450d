package com.brarovo.pillbox.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ActiveProfileFlow(
    private val source: Flow<Preferences>
) : Flow<Int> {
    /**
     * Emits one profile number per preferences snapshot, and it is always at least 1.
     */
    override suspend fun collect(collector: FlowCollector<Int>) {
        source.collect(ActiveProfileFlowCollector(collector))
    }
}
