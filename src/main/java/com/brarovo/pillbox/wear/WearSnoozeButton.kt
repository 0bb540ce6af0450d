package com.brarovo.pillbox.wear

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Snooze
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.wear.compose.foundation.lazy.ScalingLazyListItemScope
import androidx.wear.compose.material.Button
import androidx.wear.compose.material.Icon
import androidx.wear.compose.material.Text

/**
 * Snooze action for a dose. It follows the same icon, gap and label layout as the take and unmark
 * buttons.
 */
internal class WearSnoozeButton(
    private val onSnooze: () -> Unit,
    private val busy: Boolean,
) : @Composable ScalingLazyListItemScope.() -> Unit {
    @Composable
    override fun invoke(itemScope: ScalingLazyListItemScope) {
        // busy is captured when the instance is built. While it is true, taps never reach
        // onSnooze.
        Button(
            onClick = onSnooze,
            enabled = !busy,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // There is no content description, so screen readers use the snooze label instead.
                Icon(
                    imageVector = Icons.Filled.Snooze,
                    contentDescription = null,
                )
                Spacer(Modifier.width(6.dp))
                Text(stringResource(R.string.snooze))
            }
        }
    }
}
