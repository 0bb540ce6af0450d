package com.brarovo.pillbox.wear

import androidx.compose.runtime.Composable
import androidx.wear.compose.foundation.lazy.ScalingLazyListItemScope
import androidx.wear.compose.material.MaterialTheme
import androidx.wear.compose.material.Text

/**
 * Item content that shows only the medicine name. The item scope parameter is never read.
 */
internal class WearDoseMedicineTitle(
    private val dose: WearDoseItem,
) : @Composable ScalingLazyListItemScope.() -> Unit {
    @Composable
    override fun invoke(itemScope: ScalingLazyListItemScope) {
        Text(dose.medicineName, style = MaterialTheme.typography.title2)
    }
}
