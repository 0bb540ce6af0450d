package com.brarovo.pillbox.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class NotificationsEnabledFlow(
    private val source: Flow<Preferences>
) : Flow<Boolean> {
    /**
     * Emits on every preferences change, even when this key did not change.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(NotificationsEnabledFlowCollector(collector))
    }
}
