package com.brarovo.pillbox.wear

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.RemoveCircleOutline
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.wear.compose.foundation.lazy.ScalingLazyListItemScope
import androidx.wear.compose.material.Button
import androidx.wear.compose.material.Icon
import androidx.wear.compose.material.Text

// Undo button for an already-taken dose.
internal class WearUnmarkButton(
    private val onUnmark: () -> Unit,
    private val busy: Boolean,
) : @Composable ScalingLazyListItemScope.() -> Unit {
    @Composable
    override fun invoke(itemScope: ScalingLazyListItemScope) {
        // busy is fixed when the instance is built, so taps never reach onUnmark until a new
        // instance is built with busy false.
        Button(
            onClick = onUnmark,
            enabled = !busy,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icon has no content description, so only the text label below is announced
                // by screen readers.
                Icon(
                    imageVector = Icons.Filled.RemoveCircleOutline,
                    contentDescription = null,
                )
                // The 6dp gap between icon and label matches the take and snooze buttons.
                Spacer(Modifier.width(6.dp))
                Text(stringResource(R.string.unmark))
            }
        }
    }
}
