package com.brarovo.pillbox.ui.settings

import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brarovo.pillbox.R
import com.brarovo.pillbox.cloud.CloudAvailability
import com.brarovo.pillbox.ui.theme.PillboxIcon
import com.brarovo.pillbox.ui.theme.ThemePalette

/**
 * Cloud backup rows: the auto-backup toggle, backup, restore and a status caption. Every input
 * arrives as a State holder read during composition, so a change to any of them recomposes this
 * section.
 */
private class CloudBackupSection(
    private val viewModel: SettingsViewModel,
    private val appName: String,
    private val isCloudBusy: State<Boolean>,
    private val cloudAvailability: State<CloudAvailability>,
    private val signInLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val palette: ThemePalette,
    private val autoBackup: State<Boolean>,
    private val showRestoreConfirm: MutableState<Boolean>,
    private val lastBackupMillis: State<Long>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        val autoBackupOn by autoBackup
        // Auto-backup can only be toggled while the cloud is available. With no account, or when
        // unavailable, the row shows as disabled.
        SettingsToggleRow(
            icon = PillboxIcon.Autobackup, label = stringResource(R.string.settings_auto_backup),
            checked = autoBackupOn, onCheckedChange = viewModel::setAutoBackup,
            enabled = cloudAvailability.value == CloudAvailability.available,
        )
        SettingsFooterText(stringResource(R.string.settings_auto_backup_footer, appName))

        // Backup always goes through the sign-in check, whatever the current availability.
        val onBackup = remember(isCloudBusy, cloudAvailability, viewModel, signInLauncher) {
            {
                // Busy is checked again at tap time, since the enabled flag only reflects the last
                // composition.
                if (!isCloudBusy.value) {
                    ensureSignedInThen(viewModel, signInLauncher, cloudAvailability, showRestoreConfirm, PendingCloudAction.Backup)
                }
            }
        }
        SettingsNavRow(
            PillboxIcon.CloudUp, stringResource(R.string.settings_drive_backup),
            onBackup, false, enabled = !isCloudBusy.value,
        )
        // Unlike backup, restore chooses its path from the current availability.
        val onRestore = remember(isCloudBusy, cloudAvailability, viewModel, signInLauncher) {
            {
                onRestoreClick(viewModel, isCloudBusy, cloudAvailability, showRestoreConfirm, signInLauncher)
            }
        }
        SettingsNavRow(
            PillboxIcon.CloudDown, stringResource(R.string.settings_drive_restore),
            onRestore, false, enabled = !isCloudBusy.value,
        )
        // The caption depends on both the availability and the last backup time.
        val statusText = driveStatusCaption(cloudAvailability.value, lastBackupMillis.value)
        Text(
            statusText, color = palette.muted, fontSize = 12.sp,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
        )
    }

    private fun onRestoreClick(
        viewModel: SettingsViewModel,
        isCloudBusy: State<Boolean>,
        cloudAvailability: State<CloudAvailability>,
        showRestoreConfirm: MutableState<Boolean>,
        signInLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    ) {
        // A tap while a cloud operation is running does nothing.
        if (isCloudBusy.value) return
        when (cloudAvailability.value) {
            // With an account available, restore waits for the user to confirm in the dialog
            // driven by showRestoreConfirm.
            CloudAvailability.available -> showRestoreConfirm.value = true
            // With no account, sign in first, then continue with the Restore action.
            CloudAvailability.noAccount -> ensureSignedInThen(viewModel, signInLauncher, cloudAvailability, showRestoreConfirm, PendingCloudAction.Restore)
            CloudAvailability.unavailable -> viewModel.runRestore()
        }
    }
}
