package com.brarovo.pillbox.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class NotificationsEnabledFlowCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Defaults to true when unset, so notifications stay on until a false is stored.
        collector.emit(
            value[AppPreferencesStore.Keys.notificationsEnabled]
                ?: true
        )
    }
}
