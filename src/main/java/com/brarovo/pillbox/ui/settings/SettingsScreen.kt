package com.brarovo.pillbox.ui.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.setValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.health.connect.client.PermissionController
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.brarovo.pillbox.R
import com.brarovo.pillbox.ui.theme.LocalPillboxPalette

/**
 * Settings screen entry point: reads the view model and lays out the settings sections.
 */
@Composable
fun SettingsScreen(
    onOpenProfiles: () -> Unit,
    onOpenTheme: () -> Unit,
    onOpenTextSize: () -> Unit,
    onReplayOnboarding: () -> Unit,
    model: SettingsViewModel = hiltViewModel(),
) {
    val palette = LocalPillboxPalette.current
    val context = LocalContext.current
    val notifications by model.notificationsEnabled.collectAsState()
    val liveActivity by model.liveActivityEnabled.collectAsState()
    val snooze by model.snoozeMinutes.collectAsState()
    val lead by model.leadMinutes.collectAsState()
    val due by model.dueWindowMinutes.collectAsState()
    val missedDoseReminder by model.missedDoseReminderMinutes.collectAsState()
    val autoBackup by model.autoBackupEnabled.collectAsState()
    val cloudAvailability by model.cloudAvailability.collectAsState()
    val lastBackupMs by model.lastBackupMillis.collectAsState()
    val isCloudBusy by model.isCloudBusy.collectAsState()
    val cloudAlert by model.cloudAlert.collectAsState()
    val cloudAlertMessage by model.cloudAlertMessage.collectAsState()
    val driveAuthRecoveryIntent by model.driveAuthRecoveryIntent.collectAsState()
    val healthAvailable by model.healthAvailable.collectAsState()
    val isHealthBusy by model.isHealthBusy.collectAsState()
    val healthAlert by model.healthAlert.collectAsState()
    val healthAlertMessage by model.healthAlertMessage.collectAsState()
    val healthAlertArgs by model.healthAlertArgs.collectAsState()
    val appName = stringResource(R.string.app_name)
    // The state object is kept, not just the delegated var, because GoogleDriveSettingsContent
    // receives it and can open the restore dialog too. This screen reads the same state through
    // showRestoreConfirm.
    val showRestoreConfirmState = remember { mutableStateOf(false) }
    var showRestoreConfirm by showRestoreConfirmState

    // Notification state surfaced by the Preferences section below. Re-checked
    // on resume.
    val osNotificationsEnabled =
        remember { mutableStateOf(notificationsFullyEnabled(context)) }
    val exactAlarmsAllowed =
        remember { mutableStateOf(canScheduleExactAlarmsCompat(context)) }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so a new owner gets a fresh observer. onDispose removes the
    // old one, which means no observer outlives the screen.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                val appCtx = context.applicationContext
                osNotificationsEnabled.value = notificationsFullyEnabled(appCtx)
                exactAlarmsAllowed.value = canScheduleExactAlarmsCompat(appCtx)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Runs once when the screen enters composition. The notification and exact-alarm flags are
    // read again here next to the cloud and health refreshes. Later changes are caught by
    // ON_RESUME.
    LaunchedEffect(Unit) {
        model.refreshCloudStatus()
        model.refreshHealthStatus()
        osNotificationsEnabled.value = notificationsFullyEnabled(context)
        exactAlarmsAllowed.value = canScheduleExactAlarmsCompat(context)
    }

    val driveConsentLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        val pendingAction = model.consumePendingCloudAction()
        // The pending action is taken before the result is checked, so a cancelled or refused
        // consent clears it and it cannot run after some later, unrelated success.
        if (result.resultCode != Activity.RESULT_OK) {
            model.refreshCloudStatus()
            return@rememberLauncherForActivityResult
        }

        // A restore is never started from here directly. It only raises the confirmation dialog,
        // and runRestore runs when the user confirms. With no pending action, this only records
        // that Drive access is now granted.
        when (pendingAction) {
            null -> model.onDriveSignedIn()
            PendingCloudAction.Backup -> model.runBackup()
            else -> showRestoreConfirm = true
        }
    }
    // Keyed on the recovery intent, so this runs once for each new intent the model publishes.
    // Consuming it should make a re-run for the same value return early.
    LaunchedEffect(driveAuthRecoveryIntent) {
        val intentSender = model.consumeDriveAuthRecoveryIntent() ?: return@LaunchedEffect
        // A missing recorded action falls back to Backup. The consent callback then always has an
        // action to resume after a successful grant.
        val pendingAction = model.consumeDriveAuthRecoveryAction() ?: PendingCloudAction.Backup
        // Must be set before launch, because the consent result callback reads and clears it.
        model.setPendingCloudAction(pendingAction)
        driveConsentLauncher.launch(intentSender)
    }
    val healthPermissionLauncher = rememberLauncherForActivityResult(
        contract = PermissionController.createRequestPermissionResultContract(),
    ) { permissions ->
        val requiredPermissions = model.healthReadPermissions
        // A partial grant counts as failure. Every permission in healthReadPermissions must be
        // present before the import runs.
        if (permissions.containsAll(requiredPermissions)) {
            model.runHealthImport()
        } else {
            model.presentHealthAuthFailed()
        }
    }

    // POST_NOTIFICATIONS runtime request.
    val notificationPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
    ) { granted ->
        val appCtx = context.applicationContext
        // Both flags are refreshed even when the request is denied, since the shown state must
        // follow the system's actual settings. Capabilities are rechecked only when granted.
        osNotificationsEnabled.value = notificationsFullyEnabled(appCtx)
        exactAlarmsAllowed.value = canScheduleExactAlarmsCompat(appCtx)
        if (granted) {
            model.recheckCapabilities()
        }
    }

    // Sign-in launcher. Once sign-in succeeds, runs the cloud action that was
    // pending (backup, or the restore confirmation).
    val signInLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        val pendingAction = model.consumePendingCloudAction()

        // As with the consent launcher, the pending action is already consumed here. A failed
        // sign-in or a missing Drive scope drops it, and the user has to start the action again.
        val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
        if (task.isSuccessful) {
            // A signed-in account without the Drive permission is shown as an error and is not
            // reported as signed in.
            if (!model.hasDrivePermission(task.result)) {
                model.presentMissingDriveScope()
                return@rememberLauncherForActivityResult
            }
            // Then run the action the user originally asked for.
            model.onDriveSignedIn()
            // Here onDriveSignedIn has already run for every case, so a null action needs nothing
            // more. This differs from the consent callback, where null is the only case that calls
            // it.
            when (pendingAction) {
                null -> Unit
                PendingCloudAction.Backup -> model.runBackup()
                else -> showRestoreConfirm = true
            }
        } else {
            model.presentSignInFailure(task.exception)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 22.dp)
            .padding(top = 8.dp, bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        Text(
            text = stringResource(R.string.tab_settings),
            color = palette.foreground,
            fontSize = 28.sp,
            fontWeight = FontWeight.SemiBold,
        )

        // ── Profiles ────────────────────────────────────────────────────────
        SettingsSection(title = stringResource(R.string.settings_profiles)) {
            SettingsSectionCard {
                ProfilesSettingsContent(
                    onOpenProfiles = onOpenProfiles,
                )
            }
        }

        // ── Google Drive ────────────────────────────────────────────────────
        SettingsSection(title = stringResource(R.string.settings_section_google_drive)) {
            SettingsSectionCard {
                GoogleDriveSettingsContent(
                    model = model,
                    appName = appName,
                    isCloudBusy = isCloudBusy,
                    cloudAvailability = cloudAvailability,
                    signInLauncher = signInLauncher,
                    palette = palette,
                    autoBackup = autoBackup,
                    showRestoreConfirm = showRestoreConfirmState,
                    lastBackupMs = lastBackupMs,
                )
            }
        }

        // ── Health Connect ──────────────────────────────────────────────────
        SettingsSection(title = stringResource(R.string.settings_section_health_connect)) {
            SettingsSectionCard {
                HealthConnectSettingsContent(
                    isHealthBusy = isHealthBusy,
                    model = model,
                    healthPermissionLauncher = healthPermissionLauncher,
                    palette = palette,
                    healthAvailable = healthAvailable,
                )
            }
        }

        // ── Preferences ─────────────────────────────────────────────────────
        SettingsSection(title = stringResource(R.string.settings_section_preferences)) {
            SettingsSectionCard {
                PreferencesSettingsContent(
                    onOpenTheme = onOpenTheme,
                    onOpenTextSize = onOpenTextSize,
                    context = context,
                    notificationPermissionLauncher = notificationPermissionLauncher,
                    model = model,
                    appName = appName,
                    notifications = notifications,
                    osNotificationsEnabled = osNotificationsEnabled,
                    exactAlarmsAllowed = exactAlarmsAllowed,
                    liveActivity = liveActivity,
                    lead = lead,
                    due = due,
                    missedDoseReminder = missedDoseReminder,
                    snooze = snooze,
                )
            }
        }

        // ── About ───────────────────────────────────────────────────────────
        SettingsSection(title = stringResource(R.string.settings_section_about)) {
            AboutSettingsContent(
                onReplayOnboarding = onReplayOnboarding,
                context = context,
            )
        }

        // Brand credit + website link.
        BrandCredit {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.url_website))),
            )
        }
    }

    // Dismissing or cancelling only hides the dialog. The pending action was consumed earlier, so
    // nothing is restored unless the confirm button is pressed.
    if (showRestoreConfirm) {
        AlertDialog(
            onDismissRequest = { showRestoreConfirm = false },
            title = { Text(stringResource(R.string.settings_drive_restore_confirm_title)) },
            text = { Text(stringResource(R.string.settings_drive_restore_confirm_message)) },
            confirmButton = {
                TextButton(
                    onClick = {
                        showRestoreConfirm = false
                        model.runRestore()
                    },
                ) { Text(stringResource(R.string.settings_drive_restore)) }
            },
            dismissButton = {
                TextButton(onClick = { showRestoreConfirm = false }) {
                    Text(stringResource(R.string.action_cancel))
                }
            },
        )
    }

    (cloudAlert?.let { messageId -> stringResource(messageId) } ?: cloudAlertMessage)?.let { alertText ->
        AlertDialog(
            onDismissRequest = model::clearCloudAlert,
            title = { Text(stringResource(R.string.settings_section_google_drive)) },
            text = { Text(alertText) },
            confirmButton = {
                TextButton(onClick = model::clearCloudAlert) {
                    Text(stringResource(R.string.action_ok))
                }
            },
        )
    }

    (healthAlert
        ?.let { messageId ->
            healthAlertArgs?.takeIf { it.size == 4 }?.let { args ->
                stringResource(
                    messageId,
                    args[0],
                    args[1],
                    args[2],
                    args[3],
                )
            } ?: stringResource(messageId)
        }
        ?: healthAlertMessage)?.let { message ->
            AlertDialog(
                onDismissRequest = model::clearHealthAlert,
                title = { Text(stringResource(R.string.settings_section_health_connect)) },
                text = { Text(message) },
                confirmButton = {
                    TextButton(onClick = model::clearHealthAlert) {
                        Text(stringResource(R.string.action_ok))
                    }
                },
            )
        }
}
