package com.brarovo.pillbox.wear

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun takeDoseCommand(
    dose: WearDoseItem,
    client: WearPhoneClient,
    commandReplyTimeoutMillis: Long,
    nav: NavHostController,
    commandInFlightState: MutableState<Boolean>,
    snapshotState: MutableState<WearDoseSnapshot>,
    store: WearSnapshotStore,
) {
    // Ignores repeat taps while a command is pending; finally clears the flag even on failure or
    // cancellation.
    if (commandInFlightState.value) return
    commandInFlightState.value = true
    try {
        val now = System.currentTimeMillis()
        val optimistic = optimistic(snapshotState.value, dose, WearDoseStatus.taken, { saveOptimisticSnapshot(store, snapshotState, it) }, now)
        client.sendCommand(WearDoseCommand.take, dose.medicineId, dose.scheduledAtMillis, dose.recordId)
        // Null only on timeout, because the wait never returns null; a full sync is then requested
        // instead.
        withTimeoutOrNull(commandReplyTimeoutMillis) {
            awaitReplyApplied(store, optimistic.updatedAtMillis)
        } ?: client.requestSync()
        nav.popBackStack()
    } finally {
        commandInFlightState.value = false
    }
}
