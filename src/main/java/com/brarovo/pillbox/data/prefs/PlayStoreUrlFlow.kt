package com.brarovo.pillbox.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PlayStoreUrlFlow(
    private val source: Flow<Preferences>
) : Flow<String?> {
    /**
     * Unlike the other preference flows here, this one may emit null.
     */
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(PlayStoreUrlFlowCollector(collector))
    }
}
