package com.brarovo.pillbox.wear

import kotlinx.coroutines.flow.first

internal suspend fun replyApplied(
    store: WearSnapshotStore,
    sinceUpdatedAt: Long
): WearDoseSnapshot {
    // Suspends until a strictly newer snapshot arrives; an equal timestamp never matches.
    return store.snapshots.first { it.updatedAtMillis > sinceUpdatedAt }
}
