package com.brarovo.pillbox.ui.settings

import android.Manifest
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.brarovo.pillbox.R
import com.brarovo.pillbox.cloud.CloudAvailability
import java.text.DateFormat
import java.util.Date

/** Refreshes the notification and exact-alarm state whenever the screen resumes. */
private fun DisposableEffectScope.observeNotificationState(
    lifecycleOwner: LifecycleOwner,
    context: Context,
    notificationsEnabled: MutableState<Boolean>,
    exactAlarmsEnabled: MutableState<Boolean>,
): DisposableEffectResult {
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_RESUME) {
            // ON_RESUME catches the return from the system settings pages opened below, so the
            // toggles reflect changes made there.
            notificationsEnabled.value = notificationsFullyEnabled(context)
            exactAlarmsEnabled.value = canScheduleExactAlarmsCompat(context)
        }
    }
    lifecycleOwner.lifecycle.addObserver(observer)
    // Removing the observer on dispose stops it from outliving the composition and writing stale
    // state.
    return onDispose {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}

private fun startHealthImport(
    viewModel: SettingsViewModel,
    healthImportRunning: State<Boolean>,
    healthPermissionLauncher: ManagedActivityResultLauncher<Set<String>, Set<String>>,
) {
    // Ignores repeat taps while an import is running, so a second import is never started.
    if (healthImportRunning.value) {
        return
    }
    viewModel.startHealthImportOrRequestPermission {
        healthPermissionLauncher.launch(viewModel.healthReadPermissions)
    }
}

private fun onNotificationPermissionResult(
    context: Context,
    viewModel: SettingsViewModel,
    notificationsEnabled: MutableState<Boolean>,
    exactAlarmsEnabled: MutableState<Boolean>,
    granted: Boolean,
) {
    // Re-reads the real state instead of trusting granted, because the runtime grant can succeed
    // while app notifications stay switched off.
    notificationsEnabled.value = notificationsFullyEnabled(context)
    exactAlarmsEnabled.value = canScheduleExactAlarmsCompat(context)
    // A grant with notifications still blocked falls through to the app notification settings
    // page.
    if (granted && notificationsEnabled.value) {
        viewModel.setNotifications(true)
        if (!exactAlarmsEnabled.value) {
            openExactAlarmSettings(context)
        }
    } else {
        openAppNotificationSettings(context)
    }
}

private fun enableNotifications(
    context: Context,
    notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    viewModel: SettingsViewModel,
) {
    if (Build.VERSION.SDK_INT >= 33 &&
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
        PackageManager.PERMISSION_GRANTED
    ) {
        notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
    } else if (!notificationsFullyEnabled(context)) {
        openAppNotificationSettings(context)
    } else if (!canScheduleExactAlarmsCompat(context)) {
        // Reminders are turned on even without exact alarms; the user is then sent to grant them,
        // and the resume observer picks up the new state.
        viewModel.setNotifications(true)
        openExactAlarmSettings(context)
    } else {
        viewModel.setNotifications(true)
    }
}

/** Runs the cloud action right away when signed in, otherwise remembers it and starts sign-in. */
private fun ensureSignedInThen(
    viewModel: SettingsViewModel,
    signInLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    cloudAvailability: State<CloudAvailability>,
    showRestoreDialog: MutableState<Boolean>,
    action: PendingCloudAction,
) {
    if (cloudAvailability.value == CloudAvailability.available) {
        when (action) {
            PendingCloudAction.Backup -> viewModel.runBackup()
            PendingCloudAction.Restore -> showRestoreDialog.value = true
        }
    } else {
        // The action is stored so it can still run once the sign-in result comes back.
        viewModel.setPendingCloudAction(action)
        signInLauncher.launch(viewModel.signInIntent())
    }
}

private fun notificationsFullyEnabled(context: Context): Boolean {
    // Below API 33 there is no runtime notification permission, so only the app-level switch
    // matters.
    val androidAllows = Build.VERSION.SDK_INT < 33 ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
        PackageManager.PERMISSION_GRANTED
    return androidAllows && NotificationManagerCompat.from(context).areNotificationsEnabled()
}

/**
 * Exact-alarm permission check on API 31+. Older APIs treat it as allowed.
 */
private fun canScheduleExactAlarmsCompat(context: Context): Boolean =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // A null AlarmManager counts as not allowed, so the caller sends the user to settings
        // instead of relying on exact alarms.
        context.getSystemService(AlarmManager::class.java)?.canScheduleExactAlarms() == true
    } else {
        true
    }


fun openExactAlarmSettings(context: Context) {
    // The exact-alarm settings action exists only from API 31; older versions need no grant, so
    // this does nothing.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
        return
    }
    val intent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).apply {
        data = Uri.fromParts("package", context.packageName, null)
    }
    context.startActivity(intent)
}

private fun openAppNotificationSettings(context: Context) {
    val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
        putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
    }
    context.startActivity(intent)
}

/** Status line for the Google Drive backup row. */
@Composable
fun driveStatusCaption(availability: CloudAvailability, lastBackupTime: Long?): String =
    when (availability) {
        CloudAvailability.noAccount -> stringResource(R.string.settings_drive_no_account)
        CloudAvailability.unavailable -> stringResource(R.string.settings_drive_unavailable)
        // A null time means no backup has been made yet.
        CloudAvailability.available -> if (lastBackupTime != null) {
            stringResource(
                R.string.settings_drive_last_backup,
                DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                    .format(Date(lastBackupTime)),
            )
        } else {
            stringResource(R.string.settings_drive_no_backup)
        }
    }
