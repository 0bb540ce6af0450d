package com.brarovo.pillbox.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class AutoBackupEnabledFlowCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key means enabled; only a stored false turns auto backup off.
        collector.emit(
            value[AppPreferencesStore.Keys.autoBackupEnabled] ?: true
        )
    }
}
