package com.brarovo.pillbox.wear

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.wear.compose.material.Text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Detail route: shows the dose named by the "id" argument, or a hint to open the phone app.
private class WearDoseDetailEntry(
    private val scope: CoroutineScope,
    private val store: WearSnapshotStore,
    private val client: WearPhoneClient,
    private val nav: NavHostController,
    private val snapshotDelegate: MutableState<WearDoseSnapshot>,
    private val commandInFlightDelegate: MutableState<Boolean>,
    private val commandReplyTimeoutMillis: Long,
) : @Composable (androidx.navigation.NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(entry: androidx.navigation.NavBackStackEntry) {
        val snapshot = snapshotDelegate.value
        // A missing arguments bundle or "id" key becomes an empty id instead of null, so the
        // lookup below still runs.
        val doseId = entry.arguments?.getString("id").orEmpty()
        // The dose is looked up in the current snapshot on every recomposition, so the hint
        // replaces the detail if the dose leaves the snapshot.
        val dose = snapshot.doses.firstOrNull { it.id == doseId }
        if (dose == null) {
            Text(androidx.compose.ui.res.stringResource(R.string.wear_open_phone), Modifier.padding(16.dp))
        } else {
            // Reading the state here makes the screen recompose when the in-flight flag changes.
            val commandInFlight = commandInFlightDelegate.value
            // Keyed on dose, so a new snapshot rebuilds the callback.
            val onTake = remember(scope, dose, store, client, nav) {
                {
                    scope.launch { sendDoseCommand(dose, WearActions.NORMAL, client, commandReplyTimeoutMillis, nav, commandInFlightDelegate, snapshotDelegate, store) }
                    // Returns Unit instead of the Job, so the lambda fits a () -> Unit callback.
                    Unit
                }
            }
            val onSkip = remember(scope, dose, store, client, nav) {
                {
                    scope.launch { sendDoseCommand(dose, WearActions.SKIP, client, commandReplyTimeoutMillis, nav, commandInFlightDelegate, snapshotDelegate, store) }
                    Unit
                }
            }
            val onSnooze = remember(scope, dose, store, client, nav) {
                {
                    scope.launch { sendDoseCommand(dose, WearActions.SNOOZE, client, commandReplyTimeoutMillis, nav, commandInFlightDelegate, snapshotDelegate, store) }
                    Unit
                }
            }
            DoseDetail(
                dose,
                commandInFlight,
                onTake,
                onSkip,
                onSnooze,
            )
        }
    }
}
