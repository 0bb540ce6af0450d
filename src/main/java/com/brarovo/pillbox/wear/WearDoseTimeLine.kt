package com.brarovo.pillbox.wear

import androidx.compose.runtime.Composable
import androidx.wear.compose.foundation.lazy.ScalingLazyListItemScope
import androidx.wear.compose.material.Text

internal class WearDoseTimeLine(
    private val dose: WearDoseItem,
) : @Composable ScalingLazyListItemScope.() -> Unit {
    @Composable
    override fun invoke(itemScope: ScalingLazyListItemScope) {
        // For example, timeLabel "08:00" and dosage "5 mg" give "08:00 · 5 mg".
        Text("${dose.timeLabel} · ${dose.dosage}")
    }
}
