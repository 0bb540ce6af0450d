package com.brarovo.pillbox.wear

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

internal class WearAppNavContent(
    private val nav: NavHostController,
    private val scope: CoroutineScope,
    private val client: WearPhoneClient,
    private val store: WearSnapshotStore,
    private val snapshotState: MutableState<WearDoseSnapshot>,
    private val commandInFlightState: MutableState<Boolean>,
    private val commandReplyTimeoutMillis: Long,
) : Function3<NavBackStackEntry, Composer, Int, Unit> {

    override operator fun invoke(
        it: NavBackStackEntry,
        composer: Composer,
        i: Int,
    ) {
        if (isTraceInProgress()) {
            traceEventStart(
                -70976458, i, -1,
                "com.brarovo.pillbox.wear.WearApp.<anonymous>.<anonymous>.<anonymous> (WearMainActivity.kt:143)"
            )
        }
        // Reading both states here makes this content recompose when either changes.
        val currentSnapshot: WearDoseSnapshot = snapshotState.value
        val commandInFlight: Boolean = commandInFlightState.value
        composer.startReplaceGroup(-1845502809)
        // The navigation callback is rebuilt only when nav changes.
        val invalid: Boolean = composer.changedInstance(nav)
        var rememberedValue: Any? = composer.rememberedValue()
        if (invalid || rememberedValue === Composer.Empty) {
            // For example, id "42" opens "dose/42".
            val invoke: Function1<String, Unit> = { id ->
                nav.navigate("dose/$id")
            }
            rememberedValue = invoke
            composer.updateRememberedValue(rememberedValue)
        }
        val onOpenDose: Function1<String, Unit> = rememberedValue as Function1<String, Unit>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-1845499534)
        // Rebuilt only when scope, client or store change; the two MutableState fields are read
        // when the lambda runs, so current values apply.
        val invalid2: Boolean = composer.changedInstance(scope) or composer.changedInstance(client) or
            composer.changedInstance(store)
        var rememberedValue2: Any? = composer.rememberedValue()
        if (invalid2 || rememberedValue2 === Composer.Empty) {
            val invoke2: Function1<Int, Unit> = { profileId ->
                scope.launch {
                    // Only one command at a time; a switch during a pending one is dropped.
                    if (commandInFlightState.value) return@launch
                    commandInFlightState.value = true
                    try {
                        // Taken before sending, so any later snapshot counts as the reply.
                        val previousUpdatedAt: Long = snapshotState.value.updatedAtMillis
                        client.sendCommand(
                            WearDoseCommand.setProfile, profileId = profileId
                        )
                        val reply: WearDoseSnapshot? = withTimeoutOrNull(
                            commandReplyTimeoutMillis
                        ) {
                            // Waits for the first snapshot stamped strictly after the earlier one;
                            // an equal timestamp is not a reply.
                            store.snapshots.first { it.updatedAtMillis > previousUpdatedAt }
                        }
                        // If no reply comes within the timeout, this asks the phone for a sync
                        // instead.
                        if (reply == null) {
                            client.requestSync()
                        }
                    } finally {
                        // The finally block clears the flag, so a failed send or a cancellation
                        // never leaves later commands blocked.
                        commandInFlightState.value = false
                    }
                }
            }
            rememberedValue2 = invoke2
            composer.updateRememberedValue(rememberedValue2)
        }
        val onSwitchProfile: Function1<Int, Unit> = rememberedValue2 as Function1<Int, Unit>
        composer.endReplaceGroup()
        RootTabs(
            currentSnapshot, commandInFlight, onOpenDose, onSwitchProfile, composer, 0
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
