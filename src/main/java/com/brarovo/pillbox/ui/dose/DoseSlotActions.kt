package com.brarovo.pillbox.ui.dose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.brarovo.pillbox.R
import com.brarovo.pillbox.ui.theme.ThemePalette

/**
 * Slot-wide counterpart of DoseStatusActions: take and snooze act on all doses through the view
 * model. Both buttons lock while isUpdating, and the snooze label shows snoozeMinutes.
 */
@Composable
internal fun DoseSlotActions(
    viewModel: DoseViewModel,
    palette: ThemePalette,
    onBack: () -> Unit,
    savedToast: String,
    remindToast: String,
) {
    DoseActionButton(
        label = stringResource(R.string.action_take_all_doses),
        color = palette.accent,
        enabled = !viewModel.isUpdating,
        loading = viewModel.isUpdating,
        onClick = remember(viewModel, savedToast, onBack) {
            { viewModel.takeAllWithToast(savedToast, onBack) }
        },
    )
    DoseActionButton(
        label = stringResource(R.string.action_remind_in_minutes, viewModel.snoozeMinutes),
        color = palette.foreground,
        enabled = !viewModel.isUpdating,
        loading = viewModel.isUpdating,
        onClick = remember(viewModel, remindToast, onBack) {
            { viewModel.snoozeAllWithToast(remindToast, onBack) }
        },
    )
}
