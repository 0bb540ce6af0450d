package com.brarovo.pillbox.ui.dose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.brarovo.pillbox.R
import com.brarovo.pillbox.ui.theme.ThemePalette

/**
 * Taken doses get only an undo button; others get take and snooze. All buttons are disabled and
 * show loading while isUpdating, so a repeated tap cannot start a second update.
 */
@Composable
internal fun DoseStatusActions(
    viewModel: DoseViewModel,
    palette: ThemePalette,
    undoToast: String,
    onBack: () -> Unit,
    savedToast: String,
    remindToast: String,
) {
    // Each remember is keyed on every captured value, so its click lambda is rebuilt only when the
    // view model, toast text or onBack changes.
    when {
        viewModel.isTaken -> DoseActionButton(
            label = stringResource(R.string.action_undo_taken),
            color = palette.foreground,
            enabled = !viewModel.isUpdating,
            loading = viewModel.isUpdating,
            onClick = remember(viewModel, undoToast, onBack) {
                { viewModel.unmarkTakenWithToast(undoToast, onBack) }
            },
        )
        else -> {
            DoseActionButton(
                label = stringResource(R.string.status_taken),
                color = palette.accent,
                enabled = !viewModel.isUpdating,
                loading = viewModel.isUpdating,
                onClick = remember(viewModel, savedToast, onBack) {
                    { viewModel.markTakenWithToast(savedToast, onBack) }
                },
            )
            DoseActionButton(
                label = stringResource(R.string.action_remind_in_minutes, viewModel.snoozeMinutes),
                color = palette.foreground,
                enabled = !viewModel.isUpdating,
                loading = viewModel.isUpdating,
                onClick = remember(viewModel, remindToast, onBack) {
                    { viewModel.snoozeWithToast(remindToast, onBack) }
                },
            )
        }
    }
}
