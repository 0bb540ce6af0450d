package com.brarovo.pillbox.wear

/**
 * Single suspend entry point for saving snapshots to the store.
 */
private suspend fun saveWearSnapshot(store: WearSnapshotStore, snapshot: WearDoseSnapshot) {
    store.save(snapshot)
}
