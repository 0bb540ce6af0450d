package com.brarovo.pillbox.wear

import androidx.compose.runtime.MutableState

internal suspend fun saveOptimisticSnapshot(
    store: WearSnapshotStore,
    snapshotState: MutableState<WearDoseSnapshot>,
    snapshot: WearDoseSnapshot,
) {
    // UI state is set before the suspending save, so the screen updates without waiting on
    // storage.
    snapshotState.value = snapshot
    store.save(snapshot)
}
