package com.brarovo.pillbox.wear

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun snoozeDose(
    dose: WearDoseItem,
    client: WearPhoneClient,
    commandReplyTimeoutMillis: Long,
    nav: NavHostController,
    commandInFlight: MutableState<Boolean>,
    snapshot: MutableState<WearDoseSnapshot>,
    store: WearSnapshotStore
) {
    // Returns without sending while another command is pending; the finally block clears the flag
    // even if sending throws.
    if (commandInFlight.value) return
    commandInFlight.value = true
    try {
        val now = System.currentTimeMillis()
        val updated = snapshot.value.optimistic(dose, WearDoseStatus.snoozed, {
            saveOptimistic(store, snapshot, it)
        }, now)
        client.sendCommand(WearDoseCommand.snooze, dose.medicineId, dose.scheduledAtMillis, dose.recordId)
        // With no strictly newer snapshot before the timeout, a sync is requested instead of
        // waiting longer.
        if (withTimeoutOrNull(commandReplyTimeoutMillis) { replyApplied(store, updated.updatedAtMillis) } == null) {
            client.requestSync()
        }
        nav.popBackStack()
    } finally {
        commandInFlight.value = false
    }
}
