package com.brarovo.pillbox.wear

import androidx.compose.runtime.MutableState

internal suspend fun saveOptimistic(
    store: WearSnapshotStore,
    snapshot: MutableState<WearDoseSnapshot>,
    value: WearDoseSnapshot
) {
    // Set before the suspending save, so the screen changes without waiting on storage.
    snapshot.value = value
    store.save(value)
}
