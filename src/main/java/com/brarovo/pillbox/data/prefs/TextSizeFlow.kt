package com.brarovo.pillbox.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TextSizeFlow(
    private val source: Flow<Preferences>
) : Flow<Int> {
    /**
     * Each preferences snapshot from the source maps to exactly one text size.
     */
    override suspend fun collect(collector: FlowCollector<Int>) {
        source.collect(TextSizeFlowCollector(collector))
    }
}
