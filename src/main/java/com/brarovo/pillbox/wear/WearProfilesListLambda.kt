package com.brarovo.pillbox.wear

import androidx.compose.runtime.MutableState
import androidx.wear.compose.foundation.lazy.ScalingLazyListScope
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the snapshot and busy flag fixed when built, so a changed snapshot or busy flag needs a
 * new instance.
 */
internal class WearProfilesListLambda(
    private val snapshot: WearDoseSnapshot,
    private val busy: Boolean,
    private val onSelectProfile: (Int) -> Unit,
    private val scope: CoroutineScope,
    private val selecting: MutableState<Boolean>,
) : (ScalingLazyListScope) -> Unit {
    override fun invoke(listScope: ScalingLazyListScope) {
        profilesListContent(snapshot, busy, onSelectProfile, scope, selecting, listScope)
    }
}
