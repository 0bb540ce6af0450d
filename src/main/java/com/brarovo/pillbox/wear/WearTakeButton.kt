package com.brarovo.pillbox.wear

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircleOutline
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
 * Marks the dose as taken. It shares its layout with the unmark and snooze buttons and differs
 * only in icon and label.
 */
internal class WearTakeButton(
    private val onTake: () -> Unit,
    private val busy: Boolean,
) : @Composable ScalingLazyListItemScope.() -> Unit {
    @Composable
    override fun invoke(itemScope: ScalingLazyListItemScope) {
        // While busy is true the button is disabled, so onTake is never called.
        Button(
            onClick = onTake,
            enabled = !busy,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icon is decorative, with no content description. The label carries the
                // meaning for accessibility.
                Icon(
                    imageVector = Icons.Filled.CheckCircleOutline,
                    contentDescription = null,
                )
                Spacer(Modifier.width(6.dp))
                Text(stringResource(R.string.mark_taken_long))
            }
        }
    }
}
