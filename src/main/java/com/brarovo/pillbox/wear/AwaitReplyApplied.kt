package com.brarovo.pillbox.wear

import kotlinx.coroutines.flow.first

/**
 * Waits until the store emits a snapshot updated after [sinceUpdatedAt].
 */
internal suspend fun awaitReplyApplied(store: WearSnapshotStore, sinceUpdatedAt: Long): WearDoseSnapshot {
    // Strictly greater, so a snapshot with exactly the optimistic timestamp is not taken as the
    // reply.
    return store.snapshots
        .first { snapshot -> snapshot.updatedAtMillis > sinceUpdatedAt }
}
