package com.brarovo.pillbox.wear

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class WearProfileChipOnClick(
    private val profile: WearProfileItem,
    private val snapshot: WearDoseSnapshot,
    private val onSelectProfile: (Int) -> Unit,
    private val scope: CoroutineScope,
    private val selecting: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Ignore taps on the active profile and while a switch is still settling.
        if (profile.id != snapshot.activeProfileId && !selecting.value) {
            // Set before the callback, so any tap arriving while the switch is in flight is
            // ignored.
            selecting.value = true
            onSelectProfile(profile.id)
            // selecting always clears after 800 ms, whether or not the switch succeeded, so taps
            // are blocked for only that long.
            scope.launch { delay(800); selecting.value = false }
        }
    }
}
