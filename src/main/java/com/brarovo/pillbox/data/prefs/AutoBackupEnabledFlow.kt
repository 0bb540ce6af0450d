package com.brarovo.pillbox.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AutoBackupEnabledFlow(
    private val source: Flow<Preferences>
) : Flow<Boolean> {
    /**
     * Repeated equal values are passed on, since nothing filters out duplicates.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(AutoBackupEnabledFlowCollector(collector))
    }
}
