package com.brarovo.pillbox.wear

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun unmarkDose(
    dose: WearDoseItem,
    client: WearPhoneClient,
    commandReplyTimeoutMillis: Long,
    nav: NavHostController,
    commandInFlight: MutableState<Boolean>,
    snapshot: MutableState<WearDoseSnapshot>,
    store: WearSnapshotStore
) {
    if (commandInFlight.value) return
    commandInFlight.value = true
    try {
        val now = System.currentTimeMillis()
        // Marks the dose due locally before the phone is asked, so the screen does not wait on the
        // reply.
        val updated = snapshot.value.optimistic(
            dose,
            WearDoseStatus.due,
            {
                saveOptimistic(store, snapshot, it)
            },
            now
        )
        client.sendCommand(WearDoseCommand.unmark, dose.medicineId, dose.scheduledAtMillis, dose.recordId)
        // Only a snapshot newer than the optimistic one counts as the reply; on timeout a sync is
        // requested.
        if (withTimeoutOrNull(commandReplyTimeoutMillis) { replyApplied(store, updated.updatedAtMillis) } == null) {
            client.requestSync()
        }
        nav.popBackStack()
    } finally {
        commandInFlight.value = false
    }
}
