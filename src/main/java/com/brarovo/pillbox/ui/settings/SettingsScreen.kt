/*
 * Draws the settings area: a main settings screen plus theme, text-size and profile sub-screens,
 * all reading flows from SettingsViewModel or ProfilesViewModel and writing changes back through
 * their setters. The main screen owns the activity-result launchers for Google sign-in, Drive
 * consent, Health Connect permissions and POST_NOTIFICATIONS, and passes them, with collected
 * State objects, into the section composables so that clicks read current values. A cloud action
 * that needs sign-in is stored on the view model as a PendingCloudAction before a launcher starts,
 * and the launcher's result callback consumes it to run a backup or open the restore confirmation.
 * Notification and exact-alarm availability live in local state that is refreshed on first launch,
 * on every resume and after the permission result. Shared row composables (navigation, toggle,
 * menu, footer) give every section the same layout and spacing.
 */
package com.brarovo.pillbox.ui.settings

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.health.connect.client.PermissionController
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.brarovo.pillbox.R
import com.brarovo.pillbox.cloud.CloudAvailability
import com.brarovo.pillbox.data.prefs.AppPreferencesStore
import com.brarovo.pillbox.data.prefs.AppTextSize
import com.brarovo.pillbox.data.prefs.ColorAppearance
import com.brarovo.pillbox.domain.CareProfile
import com.brarovo.pillbox.ui.theme.AppBackgroundStyleId
import com.brarovo.pillbox.ui.theme.AppGlassiness
import com.brarovo.pillbox.ui.theme.AppThemeId
import com.brarovo.pillbox.ui.theme.LocalPillboxDark
import com.brarovo.pillbox.ui.theme.LocalPillboxPalette
import com.brarovo.pillbox.ui.theme.OutfitSemiBold
import com.brarovo.pillbox.ui.theme.PillboxIcon
import com.brarovo.pillbox.ui.theme.PillboxIconImage
import com.brarovo.pillbox.ui.theme.PillboxScreenBackground
import com.brarovo.pillbox.ui.theme.ThemePalette
import com.brarovo.pillbox.ui.theme.glassCircle
import com.brarovo.pillbox.ui.theme.glassSurface
import com.brarovo.pillbox.ui.theme.palette
import com.google.android.gms.auth.api.signin.GoogleSignIn
import java.text.DateFormat
import java.util.Date
import kotlin.math.roundToInt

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
    // These are collected as State objects rather than unwrapped, so they can be handed to the
    // section composables and read there; the values observed with by are only read by this
    // function's own dialogs and effects.
    val notifications = model.notificationsEnabled.collectAsState()
    val liveActivity = model.liveActivityEnabled.collectAsState()
    val snooze = model.snoozeMinutes.collectAsState()
    val lead = model.leadMinutes.collectAsState()
    val due = model.dueWindowMinutes.collectAsState()
    val missedDoseReminder = model.missedDoseReminderMinutes.collectAsState()
    val autoBackup = model.autoBackupEnabled.collectAsState()
    val cloudAvailability = model.cloudAvailability.collectAsState()
    val lastBackupMs = model.lastBackupMillis.collectAsState()
    val isCloudBusy = model.isCloudBusy.collectAsState()
    val cloudAlert by model.cloudAlert.collectAsState()
    val cloudAlertMessage by model.cloudAlertMessage.collectAsState()
    val driveAuthRecoveryIntent by model.driveAuthRecoveryIntent.collectAsState()
    val healthAvailable = model.healthAvailable.collectAsState()
    val isHealthBusy = model.isHealthBusy.collectAsState()
    val healthAlert by model.healthAlert.collectAsState()
    val healthAlertMessage by model.healthAlertMessage.collectAsState()
    val healthAlertArgs by model.healthAlertArgs.collectAsState()
    val appName = stringResource(R.string.app_name)
    // The restore confirmation flag is kept both as a State object, handed to the Drive section
    // and the sign-in helper, and as a delegated var for the launchers and the dialog below. Both
    // names write the same state, so any of these paths can open the dialog.
    val showRestoreConfirmState = remember { mutableStateOf(false) }
    var showRestoreConfirm by showRestoreConfirmState

    // Notification state surfaced by the Preferences section below. Re-checked
    // on resume.
    val osNotificationsEnabled =
        remember { mutableStateOf(notificationsFullyEnabled(context)) }
    // Both flags start from a direct read at first composition, so the toggle and footer are
    // correct before any lifecycle event arrives.
    val exactAlarmsAllowed =
        remember { mutableStateOf(canScheduleExactAlarmsCompat(context)) }
    val lifecycleOwner = LocalLifecycleOwner.current
    // The effect is keyed on the lifecycle owner. A new owner disposes the old effect, which
    // removes its observer, before a fresh observer is registered, so only one observer writes
    // these flags at a time.
    DisposableEffect(lifecycleOwner) {
        // Only ON_RESUME triggers a re-check, so changes the user makes in system settings show up
        // as soon as they return to this screen.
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

    // This runs once when the screen enters composition. It asks the view model to refresh cloud
    // and health status and takes a second reading of both OS flags alongside the reads made by
    // remember.
    LaunchedEffect(Unit) {
        model.refreshCloudStatus()
        model.refreshHealthStatus()
        osNotificationsEnabled.value = notificationsFullyEnabled(context)
        exactAlarmsAllowed.value = canScheduleExactAlarmsCompat(context)
    }

    // Handles the result of the Drive consent screen, which is launched by the recovery effect
    // below.
    val driveConsentLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        val pendingAction = model.consumePendingCloudAction()
        // The pending action is read before the result code is checked, so it is taken on every
        // result, cancelled or not. The cancel path only refreshes cloud status and runs nothing.
        if (result.resultCode != Activity.RESULT_OK) {
            model.refreshCloudStatus()
            return@rememberLauncherForActivityResult
        }

        // On success, null means consent was only for sign-in, Backup runs the backup, and the
        // remaining value, Restore, opens the confirmation dialog instead of restoring straight
        // away.
        when (pendingAction) {
            null -> model.onDriveSignedIn()
            PendingCloudAction.Backup -> model.runBackup()
            else -> showRestoreConfirm = true
        }
    }
    // The effect is keyed on the recovery intent value, so it runs again each time the view model
    // publishes a new one. When the consume call returns null, nothing is waiting and the effect
    // ends. With no recorded action, Backup is assumed, and the action is stored as pending so the
    // consent launcher above can read it in its callback.
    LaunchedEffect(driveAuthRecoveryIntent) {
        val recoveryIntent = model.consumeDriveAuthRecoveryIntent() ?: return@LaunchedEffect
        val pendingAction = model.consumeDriveAuthRecoveryAction() ?: PendingCloudAction.Backup
        model.setPendingCloudAction(pendingAction)
        driveConsentLauncher.launch(recoveryIntent)
    }
    val healthPermissionLauncher = rememberLauncherForActivityResult(
        contract = PermissionController.createRequestPermissionResultContract(),
    ) { permissions ->
        val requiredPermissions = model.healthReadPermissions
        // Every entry of healthReadPermissions must be in the granted set. A partial grant is
        // treated the same as a refusal and shows the auth-failed alert instead of importing.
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
        // Both flags are re-read whatever the answer, so the toggle and footer match the system
        // state even after a denial.
        osNotificationsEnabled.value = notificationsFullyEnabled(appCtx)
        exactAlarmsAllowed.value = canScheduleExactAlarmsCompat(appCtx)
        // Only a grant goes on to the follow-up; a denial leaves the stored preference untouched.
        // Inside onNotificationPermissionResult, granted is therefore always true here, so its
        // settings fallback runs only when the permission was granted but notifications are still
        // off at the app level.
        if (granted) {
            onNotificationPermissionResult(context, model, osNotificationsEnabled, exactAlarmsAllowed, granted)
        }
    }

    // Sign-in launcher. Once sign-in succeeds, runs the cloud action that was
    // pending (backup, or the restore confirmation).
    val signInLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        val pendingAction = model.consumePendingCloudAction()

        // The pending action was taken just above, before the outcome is known. A failed sign-in
        // or a missing Drive scope therefore returns without running it, and the user has to tap
        // again.
        val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
        if (task.isSuccessful) {
            // An account that signed in without Drive access stops here with an alert;
            // onDriveSignedIn is not called and the pending action does not run.
            if (!model.hasDrivePermission(task.result)) {
                model.presentMissingDriveScope()
                return@rememberLauncherForActivityResult
            }
            // Then run the action the user originally asked for.
            model.onDriveSignedIn()
            // Null means sign-in alone was requested, so nothing more happens after
            // onDriveSignedIn.
            when (pendingAction) {
                null -> Unit
                PendingCloudAction.Backup -> model.runBackup()
                else -> showRestoreConfirm = true
            }
        } else {
            // The task's exception, possibly null, is passed on for the view model to turn into an
            // alert.
            model.presentSignInFailure(task.exception)
        }
    }

    // The whole page scrolls as one column, with 18 dp between sections and extra bottom padding
    // so the brand credit clears the screen edge.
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
                // The sign-in launcher and the restore-dialog state go down with the view model,
                // so the Drive rows can start sign-in or open the confirmation that this screen
                // owns and renders.
                GoogleDriveSettingsContent(
                    viewModel = model,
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
                // The permission launcher is passed along so the import row can request Health
                // Connect read access before importing.
                HealthConnectSettingsContent(
                    isHealthBusy = isHealthBusy,
                    viewModel = model,
                    healthPermissionLauncher = healthPermissionLauncher,
                    palette = palette,
                    healthAvailable = healthAvailable,
                )
            }
        }

        // ── Preferences ─────────────────────────────────────────────────────
        SettingsSection(title = stringResource(R.string.settings_section_preferences)) {
            SettingsSectionCard {
                // The section reads the two OS flags for the toggle, footer and exact-alarm row.
                // They are written only by this screen's resume observer, launch effect and
                // permission callback.
                PreferencesSettingsContent(
                    onOpenTheme = onOpenTheme,
                    onOpenTextSize = onOpenTextSize,
                    context = context,
                    notificationPermissionLauncher = notificationPermissionLauncher,
                    viewModel = model,
                    appName = appName,
                    notifications = notifications,
                    osNotificationsEnabled = osNotificationsEnabled,
                    exactAlarmsAllowed = exactAlarmsAllowed,
                    liveActivity = liveActivity,
                    lead = lead,
                    due = due,
                    missedDoseReminderMinutes = missedDoseReminder,
                    snooze = snooze,
                )
            }
        }

        // ── About ───────────────────────────────────────────────────────────
        SettingsSection(title = stringResource(R.string.settings_section_about)) {
            // Unlike the other sections, About builds its own card inside AboutSettingsContent, so
            // no SettingsSectionCard wraps it here.
            AboutSettingsContent(
                onReplayOnboarding = onReplayOnboarding,
                context = context,
            )
        }

        // Brand credit + website link.
        BrandCredit {
            // Opens the address stored in R.string.url_website in whatever app handles
            // ACTION_VIEW.
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.url_website))),
            )
        }
    }

    // In this function, a restore runs only from this dialog's confirm button. Dismissing or
    // cancelling just clears the flag, and confirming clears it before starting the restore so the
    // dialog closes at once.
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
                    // Both OK and outside-dismiss call clearCloudAlert, which is what hides this
                    // dialog. It is shown while either the resource id cloudAlert or the raw
                    // cloudAlertMessage is non-null, and the resource id wins when both are set.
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
                        // The health dialog shows while healthAlert or healthAlertMessage is
                        // non-null, and the resource id wins. Its args are formatted in only when
                        // exactly four are present; with three args, for example, the bare
                        // resource string is shown. Every close path calls clearHealthAlert.
                        Text(stringResource(R.string.action_ok))
                    }
                },
            )
        }
}

/**
 * A single navigation row that passes the tap to onOpenProfiles; the profile list itself lives in
 * ProfilesScreen.
 */
@Composable
private fun ColumnScope.ProfilesSettingsContent(onOpenProfiles: () -> Unit) {
    SettingsNavRow(
        icon = PillboxIcon.Profiles, label = stringResource(R.string.settings_profiles),
        onClick = onOpenProfiles,
    )
}

/**
 * The Drive section holds an auto-backup toggle, backup and restore rows, and a status caption.
 * The toggle is enabled only when availability is available, while backup and restore stay
 * tappable whenever no cloud job is busy, since they can start sign-in themselves.
 */
@Composable
private fun ColumnScope.GoogleDriveSettingsContent(
    viewModel: SettingsViewModel,
    appName: String,
    isCloudBusy: State<Boolean>,
    cloudAvailability: State<CloudAvailability>,
    signInLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    palette: ThemePalette,
    autoBackup: State<Boolean>,
    showRestoreConfirm: MutableState<Boolean>,
    lastBackupMs: State<Long?>,
) {
    val autoBackupOn by autoBackup
    SettingsToggleRow(
        icon = PillboxIcon.Autobackup, label = stringResource(R.string.settings_auto_backup),
        checked = autoBackupOn, onCheckedChange = viewModel::setAutoBackup,
        enabled = cloudAvailability.value == CloudAvailability.available,
    )
    SettingsFooterText(stringResource(R.string.settings_auto_backup_footer, appName))

    // Backup always goes through the sign-in check, whatever the current availability.
    val onBackup = remember(isCloudBusy, cloudAvailability, viewModel, signInLauncher) {
        {
            // The busy check happens at click time because the lambda holds the State, not a
            // snapshot of its value. remember is keyed on those State objects and the launcher,
            // which keep their identity, so the lambda is not rebuilt on each recomposition.
            if (!isCloudBusy.value) {
                ensureSignedInThen(viewModel, signInLauncher, cloudAvailability, showRestoreConfirm, PendingCloudAction.Backup)
            }
        }
    }
    // The positional false is showChevron, so the cloud rows draw no chevron. enabled mirrors the
    // busy guard inside the lambda, so a busy row is both faded and inert.
    SettingsNavRow(
        PillboxIcon.CloudUp, stringResource(R.string.settings_drive_backup),
        onBackup, false, enabled = !isCloudBusy.value,
    )
    // Restore goes through onRestoreClick, which chooses its path by availability instead of
    // always going through sign-in like backup.
    val onRestore = remember(isCloudBusy, cloudAvailability, viewModel, signInLauncher) {
        {
            onRestoreClick(viewModel, isCloudBusy, cloudAvailability, showRestoreConfirm, signInLauncher)
        }
    }
    SettingsNavRow(
        PillboxIcon.CloudDown, stringResource(R.string.settings_drive_restore),
        onRestore, false, enabled = !isCloudBusy.value,
    )
    // The caption is recomputed on every recomposition from the current availability and last
    // backup time; driveStatusCaption picks the text.
    val statusText = driveStatusCaption(cloudAvailability.value, lastBackupMs.value)
    Text(
        statusText, color = palette.muted, fontSize = 12.sp,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
    )
}

/**
 * This helper routes a restore tap by the availability at click time. When signed in, it opens the
 * confirmation dialog directly; with no account, it goes through ensureSignedInThen with Restore,
 * so the dialog opens only after sign-in succeeds.
 */
private fun onRestoreClick(
    viewModel: SettingsViewModel,
    isCloudBusy: State<Boolean>,
    cloudAvailability: State<CloudAvailability>,
    showRestoreConfirm: MutableState<Boolean>,
    signInLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
) {
    // The same busy guard as the backup lambda. It is repeated here because this helper is called
    // straight from the click.
    if (isCloudBusy.value) return
    when (cloudAvailability.value) {
        CloudAvailability.available -> showRestoreConfirm.value = true
        CloudAvailability.noAccount -> ensureSignedInThen(viewModel, signInLauncher, cloudAvailability, showRestoreConfirm, PendingCloudAction.Restore)
        CloudAvailability.unavailable -> viewModel.runRestore()
    }
}

/**
 * The import row is enabled only when no import is running and Health Connect is available. When
 * Health Connect is unavailable, an extra muted line under the footer explains why.
 */
@Composable
private fun ColumnScope.HealthConnectSettingsContent(
    isHealthBusy: State<Boolean>,
    viewModel: SettingsViewModel,
    healthPermissionLauncher: ManagedActivityResultLauncher<Set<String>, Set<String>>,
    palette: ThemePalette,
    healthAvailable: State<Boolean>,
) {
    // The lambda is remembered with the busy State and the launcher as keys, so it reads the
    // running flag when tapped.
    val onImport = remember(isHealthBusy, viewModel, healthPermissionLauncher) {
        { startHealthImport(viewModel, isHealthBusy, healthPermissionLauncher) }
    }
    SettingsNavRow(
        PillboxIcon.Restore, stringResource(R.string.settings_health_import),
        onImport, false,
        enabled = !isHealthBusy.value && healthAvailable.value,
    )
    SettingsFooterText(stringResource(R.string.settings_health_import_footer))
    if (!healthAvailable.value) {
        Text(
            stringResource(R.string.settings_health_unavailable), color = palette.muted,
            fontSize = 12.sp,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
        )
    }
}

/**
 * The preferences card: theme and text-size links, the notification toggle with a context footer
 * and an optional exact-alarm link, a system-settings link, the live-activity toggle, and four
 * minute menus whose options come from AppPreferencesStore lists.
 */
@Composable
private fun ColumnScope.PreferencesSettingsContent(
    onOpenTheme: () -> Unit,
    onOpenTextSize: () -> Unit,
    context: Context,
    notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    viewModel: SettingsViewModel,
    appName: String,
    notifications: State<Boolean>,
    osNotificationsEnabled: MutableState<Boolean>,
    exactAlarmsAllowed: MutableState<Boolean>,
    liveActivity: State<Boolean>,
    lead: State<Int>,
    due: State<Int>,
    missedDoseReminderMinutes: State<Int>,
    snooze: State<Int>,
) {
    SettingsNavRow(
        icon = PillboxIcon.Palette,
        label = stringResource(R.string.settings_theme),
        onClick = onOpenTheme,
    )
    SettingsNavRow(
        icon = PillboxIcon.TextSize,
        label = stringResource(R.string.settings_text_size),
        onClick = onOpenTextSize,
    )

    // The switch shows on only when both the app preference and the OS allow notifications, so a
    // preference left true while the OS blocks posting appears off. Turning it on goes through
    // enableNotifications, which may ask for permission or open settings before saving; turning it
    // off writes false at once.
    val isNotificationsOn = notifications.value && osNotificationsEnabled.value
    val onNotificationsChange: (Boolean) -> Unit =
        remember(context, notificationPermissionLauncher, viewModel) {
            { next ->
                if (next) {
                    enableNotifications(
                        context = context,
                        notificationPermissionLauncher = notificationPermissionLauncher,
                        viewModel = viewModel,
                    )
                } else {
                    viewModel.setNotifications(false)
                }
            }
        }
    SettingsToggleRow(
        icon = PillboxIcon.Bell,
        label = stringResource(R.string.settings_notifications),
        checked = isNotificationsOn,
        onCheckedChange = onNotificationsChange,
    )
    val hasExactAlarmsAllowed = exactAlarmsAllowed.value
    // Blocked OS notifications take precedence over blocked exact alarms
    val notificationsFooter =
        when {
            // Example: with the preference on, OS notifications on and exact alarms denied, this
            // branch is skipped and the exact-alarms footer is chosen. With the preference off,
            // the plain footer shows whatever the OS says.
            notifications.value && !osNotificationsEnabled.value ->
                stringResource(R.string.settings_notifications_blocked_footer, appName)
            notifications.value && !hasExactAlarmsAllowed ->
                stringResource(R.string.settings_exact_alarms_blocked_footer, appName)
            else -> stringResource(R.string.settings_notifications_footer, appName)
        }
    SettingsFooterText(notificationsFooter)

    // The shortcut to exact-alarm settings appears in exactly the case that picks the exact-alarms
    // footer, so the footer and the link always show together.
    if (notifications.value && !hasExactAlarmsAllowed) {
        val onOpenExactAlarmSettings: () -> Unit =
            remember(context) {
                { openExactAlarmSettings(context) }
            }
        SettingsNavRow(
            icon = PillboxIcon.Gear,
            label = stringResource(R.string.settings_exact_alarms),
            onClick = onOpenExactAlarmSettings,
        )
    }
    val onOpenAppSettings: () -> Unit =
        remember(context) {
            {
                context.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        // The package URI points the application details screen at this app.
                        data = Uri.fromParts("package", context.packageName, null)
                    },
                )
            }
        }
    SettingsNavRow(
        icon = PillboxIcon.Gear,
        label = stringResource(R.string.settings_system_settings),
        onClick = onOpenAppSettings,
    )
    // The live-activity toggle writes straight through to the view model, with no OS check.
    val onLiveActivityChange: (Boolean) -> Unit = remember(viewModel) { { viewModel.setLiveActivity(it) } }
    SettingsToggleRow(
        icon = PillboxIcon.Widget,
        label = stringResource(R.string.settings_live_activity),
        checked = liveActivity.value,
        onCheckedChange = onLiveActivityChange,
    )
    SettingsFooterText(stringResource(R.string.settings_live_activity_footer))

    // The lead menu's labels come from leadOptionLabel, so 0 reads as at-dose instead of a minute
    // count. The options list and the stored value are both plain minute Ints, and selected
    // decides the check mark.
    val onLeadChange: (Int) -> Unit = remember(viewModel) { { viewModel.setLead(it) } }
    SettingsMenuRow(
        icon = PillboxIcon.Calendar,
        label = stringResource(R.string.settings_lead),
        valueLabel = leadOptionLabel(lead.value),
        options = AppPreferencesStore.reminderLeadMinuteOptions,
        optionLabel = { leadOptionLabel(it) },
        selected = lead.value,
        onSelect = onLeadChange,
    )
    SettingsFooterText(stringResource(R.string.settings_lead_footer))

    val onDueWindowChange: (Int) -> Unit = remember(viewModel) { { viewModel.setDueWindow(it) } }
    // The due window and snooze menus format each value with the same settings_minutes_option
    // string, for example 15 as a minute count.
    SettingsMenuRow(
        icon = PillboxIcon.Hourglass,
        label = stringResource(R.string.settings_due_window),
        valueLabel = stringResource(R.string.settings_minutes_option, due.value),
        options = AppPreferencesStore.dueWindowMinuteOptions,
        optionLabel = { stringResource(R.string.settings_minutes_option, it) },
        selected = due.value,
        onSelect = onDueWindowChange,
    )
    SettingsFooterText(stringResource(R.string.settings_due_window_footer))

    val onMissedDoseChange: (Int) -> Unit =
        remember(viewModel) { { viewModel.setMissedDoseReminderMinutes(it) } }
    // The value label uses the same mapper as the options, so a stored value outside 0, 30, 60 and
    // 120 shows the off label. It gets a check mark only if it also appears in
    // missedDoseReminderMinuteOptions.
    SettingsMenuRow(
        icon = PillboxIcon.Bell,
        label = stringResource(R.string.settings_missed_dose_reminders),
        valueLabel = missedDoseReminderOptionLabel(missedDoseReminderMinutes.value),
        options = AppPreferencesStore.missedDoseReminderMinuteOptions,
        optionLabel = { missedDoseReminderOptionLabel(it) },
        selected = missedDoseReminderMinutes.value,
        onSelect = onMissedDoseChange,
    )
    SettingsFooterText(stringResource(R.string.settings_missed_dose_reminders_footer))

    val onSnoozeChange: (Int) -> Unit = remember(viewModel) { { viewModel.setSnooze(it) } }
    SettingsMenuRow(
        icon = PillboxIcon.Snooze,
        label = stringResource(R.string.settings_snooze),
        valueLabel = stringResource(R.string.settings_minutes_option, snooze.value),
        options = AppPreferencesStore.snoozeMinuteOptions,
        optionLabel = { stringResource(R.string.settings_minutes_option, it) },
        selected = snooze.value,
        onSelect = onSnoozeChange,
    )
    SettingsFooterText(stringResource(R.string.settings_snooze_footer))
}

/** About rows: replay the onboarding, the privacy policy and terms links, and the app version. */
@Composable
private fun ColumnScope.AboutSettingsContent(
    onReplayOnboarding: () -> Unit,
    context: Context,
) {
    // openUrl takes a string resource id, reads its text from the context and opens it as a URL
    // with ACTION_VIEW.
    val openUrl: (Int) -> Unit = remember(context) {
        { urlRes -> context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(urlRes)))) }
    }
    // versionName may be null in PackageInfo, and orEmpty then shows an empty label. remember
    // keyed on the context keeps the package lookup from running on every recomposition.
    val version = remember(context) {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
    }
    SettingsSectionCard {
        SettingsNavRow(
            icon = PillboxIcon.Onboarding,
            label = stringResource(R.string.settings_see_all_features),
            onClick = onReplayOnboarding,
        )
        SettingsNavRow(
            icon = PillboxIcon.Lock,
            label = stringResource(R.string.settings_privacy),
            onClick = { openUrl(R.string.url_privacy) },
        )
        SettingsNavRow(
            icon = PillboxIcon.Book,
            label = stringResource(R.string.settings_terms),
            onClick = { openUrl(R.string.url_terms) },
        )
        // The version row uses the bare label with a trailing text and no click handler, so it is
        // display only.
        SettingsRowLabel(
            icon = PillboxIcon.Box,
            label = stringResource(R.string.settings_version),
            trailing = { Text(version, color = LocalPillboxPalette.current.muted, fontSize = 14.sp) },
        )
    }
}

/** Refreshes the notification and exact-alarm state whenever the screen resumes. */
private fun DisposableEffectScope.observeNotificationState(
    lifecycleOwner: LifecycleOwner,
    context: Context,
    notificationsEnabled: MutableState<Boolean>,
    exactAlarmsEnabled: MutableState<Boolean>,
): DisposableEffectResult {
    // The function is declared on DisposableEffectScope so it can call onDispose and return the
    // DisposableEffectResult, which lets a DisposableEffect body end with this call. Each call
    // registers a new observer.
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_RESUME) {
            notificationsEnabled.value = notificationsFullyEnabled(context)
            exactAlarmsEnabled.value = canScheduleExactAlarmsCompat(context)
        }
    }
    lifecycleOwner.lifecycle.addObserver(observer)
    // Removing the observer in the dispose callback pairs with the add above, so the flags stop
    // updating once the effect leaves composition.
    return onDispose {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}

/**
 * Taps are ignored while an import runs. Otherwise the view model gets a callback that launches
 * the Health Connect permission request with healthReadPermissions; that request's result returns
 * to healthPermissionLauncher's callback in SettingsScreen.
 */
private fun startHealthImport(
    viewModel: SettingsViewModel,
    healthImportRunning: State<Boolean>,
    healthPermissionLauncher: ManagedActivityResultLauncher<Set<String>, Set<String>>,
) {
    if (healthImportRunning.value) {
        return
    }
    viewModel.startHealthImportOrRequestPermission {
        healthPermissionLauncher.launch(viewModel.healthReadPermissions)
    }
}

/**
 * Re-reads both flags from the system, then decides using the fresh notification value rather than
 * the granted argument alone.
 */
private fun onNotificationPermissionResult(
    context: Context,
    viewModel: SettingsViewModel,
    notificationsEnabled: MutableState<Boolean>,
    exactAlarmsEnabled: MutableState<Boolean>,
    granted: Boolean,
) {
    notificationsEnabled.value = notificationsFullyEnabled(context)
    exactAlarmsEnabled.value = canScheduleExactAlarmsCompat(context)
    // On a real grant, the preference is saved before the exact-alarm screen opens, so it stays on
    // even if the user backs out of that screen without allowing alarms.
    if (granted && notificationsEnabled.value) {
        viewModel.setNotifications(true)
        if (!exactAlarmsEnabled.value) {
            openExactAlarmSettings(context)
        }
    } else {
        // Reached when the permission was refused or app-level notifications are still off. The
        // preference is left as it was, and the user is sent to this app's notification settings.
        openAppNotificationSettings(context)
    }
}

/**
 * Checks run in order and only the first failing one acts. Example on API 34 with the permission
 * granted, app notifications on and exact alarms denied: the preference is saved as true and the
 * exact-alarm screen opens. If OS notifications are off, only their settings screen opens and the
 * preference is not saved.
 */
private fun enableNotifications(
    context: Context,
    notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    viewModel: SettingsViewModel,
) {
    // POST_NOTIFICATIONS is a runtime permission from API 33 on. Its result arrives in
    // notificationPermissionLauncher's callback, which re-checks the rest of this chain.
    if (Build.VERSION.SDK_INT >= 33 &&
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
        PackageManager.PERMISSION_GRANTED
    ) {
        notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
    } else if (!notificationsFullyEnabled(context)) {
        openAppNotificationSettings(context)
    } else if (!canScheduleExactAlarmsCompat(context)) {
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
    // Availability is read at call time. Anything other than available, unavailable included,
    // stores the action and starts sign-in.
    if (cloudAvailability.value == CloudAvailability.available) {
        when (action) {
            PendingCloudAction.Backup -> viewModel.runBackup()
            PendingCloudAction.Restore -> showRestoreDialog.value = true
        }
    } else {
        // The pending action must be set before launching, because the sign-in callback consumes
        // it to decide what to run once the result comes back.
        viewModel.setPendingCloudAction(action)
        signInLauncher.launch(viewModel.signInIntent())
    }
}

/**
 * Returns true only when both the runtime permission and the app-level notification switch allow
 * posting. The permission counts as granted below API 33, where it does not exist. Example: on API
 * 32 with notifications turned off in system settings, the result is false.
 */
private fun notificationsFullyEnabled(context: Context): Boolean {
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
        // If the AlarmManager service is missing, the == true comparison turns the null into
        // false, so exact alarms count as blocked.
        context.getSystemService(AlarmManager::class.java)?.canScheduleExactAlarms() == true
    } else {
        true
    }

/**
 * A no-op below API 31, where canScheduleExactAlarmsCompat reports exact alarms as always allowed.
 * On 31 and above it opens the exact-alarm screen for this package.
 */
fun openExactAlarmSettings(context: Context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
        return
    }
    val intent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).apply {
        data = Uri.fromParts("package", context.packageName, null)
    }
    context.startActivity(intent)
}

/**
 * Opens this app's own notification settings page, which is chosen through EXTRA_APP_PACKAGE
 * rather than a data URI.
 */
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
        // Example: when available with a timestamp, the time is formatted in the default locale
        // with a MEDIUM date and SHORT time into settings_drive_last_backup. When available with
        // null, the no-backup text shows. The other two states ignore the timestamp entirely.
        CloudAvailability.noAccount -> stringResource(R.string.settings_drive_no_account)
        CloudAvailability.unavailable -> stringResource(R.string.settings_drive_unavailable)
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

/**
 * A titled group: a muted 14 sp heading over the caller's content, with 10 dp gaps. It adds no
 * card of its own, so callers wrap their rows in SettingsSectionCard.
 */
@Composable
fun SettingsSection(
    title: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            title,
            color = LocalPillboxPalette.current.muted,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(horizontal = 8.dp)
        )
        content()
    }
}

/**
 * A full-width glass card with a 26 dp glassSurface. Its 4 dp horizontal padding adds to each
 * row's own 14 dp padding.
 */
@Composable
fun SettingsSectionCard(content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .glassSurface(26.dp)
            .padding(horizontal = 4.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = content,
    )
}

/**
 * The whole row is the click target. enabled is applied to both the clickable and the label's
 * fading, so a disabled row neither reacts nor looks active. The chevron shows unless the caller
 * passes false.
 */
@Composable
internal fun SettingsNavRow(icon: PillboxIcon, label: String, onClick: () -> Unit, showChevron: Boolean = true, enabled: Boolean = true) = Box(Modifier.clickable(enabled = enabled, onClick = onClick)) { SettingsRowLabel(icon, label, showChevron, enabled = enabled) }

// Composables that draw a settings row with an icon, a label, an optional trailing slot
// and a chevron, and a settings row that adds a switch at its end.

@Composable
internal fun SettingsRowLabel(
    icon: PillboxIcon,
    label: String,
    showChevron: Boolean = false,
    trailing: (@Composable () -> Unit)? = null,
    enabled: Boolean = true,
) {
    val palette = LocalPillboxPalette.current
    // Disabled rows are drawn faded.
    val alpha = if (enabled) 1f else 0.4f
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Box(Modifier.width(28.dp), contentAlignment = Alignment.Center) {
            // The icon sits in a fixed 28 dp box so labels line up across rows whatever the icon's
            // width; it takes the same alpha as the label.
            PillboxIconImage(icon, size = 22.dp, tint = palette.accent.copy(alpha = alpha))
        }
        // The label takes the remaining width with weight 1, pushing the trailing slot and chevron
        // to the end. Long labels wrap to two lines and are then cut with an ellipsis.
        Text(
            label,
            color = palette.foreground.copy(alpha = alpha),
            fontWeight = FontWeight.Medium,
            modifier = Modifier.weight(1f),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // The trailing slot is drawn before the chevron, so menu rows show their value just left
        // of the arrow.
        if (trailing != null) trailing()
        if (showChevron) {
            PillboxIconImage(PillboxIcon.ChevronRight, size = 14.dp, tint = palette.muted.copy(alpha = alpha))
        }
    }
}

/**
 * Only the Switch reacts to touch; the label area is not clickable. enabled goes to both the label
 * and the Switch, so a disabled toggle is faded and inert.
 */
@Composable
internal fun SettingsToggleRow(
    icon: PillboxIcon,
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    enabled: Boolean = true,
) {
    val palette = LocalPillboxPalette.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            SettingsRowLabel(icon, label, enabled = enabled)
        }
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            enabled = enabled,
            colors = SwitchDefaults.colors(checkedTrackColor = palette.accent),
            modifier = Modifier.padding(end = 10.dp),
        )
    }
}

/** Footer caption under a settings row. */
@Composable
private fun SettingsFooterText(text: String) {
    // The 14 dp horizontal padding lines the caption up with row labels, and the 10 dp below
    // separates it from the next row.
    Text(
        text,
        color = LocalPillboxPalette.current.muted,
        fontSize = 12.sp,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp).padding(bottom = 10.dp),
    )
}

/** A settings row showing the current value; a tap opens a menu of the options. */
@Composable
private fun SettingsMenuRow(
    icon: PillboxIcon,
    label: String,
    valueLabel: String,
    options: List<Int>,
    optionLabel: @Composable (Int) -> String,
    selected: Int,
    onSelect: (Int) -> Unit,
) {
    val palette = LocalPillboxPalette.current
    // Menu visibility is local to each row, so opening one menu does not affect the others, and it
    // resets to closed when the row leaves composition.
    var expanded by remember { mutableStateOf(false) }
    // Tapping anywhere on the row opens the menu. The DropdownMenu shares this Box with the row,
    // so it is anchored to the row.
    Box(Modifier.clickable { expanded = true }) {
        SettingsRowLabel(
            icon,
            label,
            showChevron = true,
            trailing = { Text(valueLabel, color = palette.muted, fontSize = 14.sp) },
        )
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Choosing an option closes the menu first and then reports the value. The caller
            // writes it to the view model, and the new value flows back as selected and
            // valueLabel.
            options.forEach { option ->
                DropdownMenuItem(
                    text = { SettingsMenuOptionLabel(option, selected, optionLabel, palette) },
                    onClick = {
                        expanded = false
                        onSelect(option)
                    },
                )
            }
        }
    }
}

/**
 * Label of one option in a settings menu; the selected option is prefixed
 * with a check mark.
 */
@Composable
internal fun SettingsMenuOptionLabel(
    option: Int,
    selected: Int,
    optionLabel: @Composable (Int) -> String,
    palette: ThemePalette,
) {
    // Example: with selected 10, the option 10 reads as a check mark, a space and its label, and
    // every other option reads as its plain label. optionLabel is called once per option.
    val label = if (option == selected) "✓ ${optionLabel(option)}" else optionLabel(option)
    Text(label, color = palette.foreground)
}

// Zero means the reminder fires at the dose time itself.
@Composable
private fun leadOptionLabel(minutes: Int): String =
    if (minutes == 0) {
        stringResource(R.string.settings_lead_at_dose)
    } else {
        // Any other value, negative included, is formatted into settings_lead_option as a minute
        // count.
        stringResource(R.string.settings_lead_option, minutes)
    }

// Unknown minute values fall back to the "off" label.
@Composable
private fun missedDoseReminderOptionLabel(minutes: Int): String =
    when (minutes) {
        // Only these four exact values have their own labels.
        0 -> stringResource(R.string.settings_missed_dose_reminders_option_off)
        30 -> stringResource(R.string.settings_missed_dose_reminders_option_30)
        60 -> stringResource(R.string.settings_missed_dose_reminders_option_60)
        120 -> stringResource(R.string.settings_missed_dose_reminders_option_120)
        else -> stringResource(R.string.settings_missed_dose_reminders_option_off)
    }

// Segmented control that picks the colour appearance.
@Composable
private fun AppearanceSegmented(
    appearance: ColorAppearance,
    onSelected: (ColorAppearance) -> Unit,
) {
    // Three equal-width segments for system, light and dark. The selected one gets a near-opaque
    // mist background and foreground text; the others stay transparent with muted text.
    val palette = LocalPillboxPalette.current
    val options =
        listOf(
            ColorAppearance.system to stringResource(R.string.settings_appearance_system),
            ColorAppearance.light to stringResource(R.string.settings_appearance_light),
            ColorAppearance.dark to stringResource(R.string.settings_appearance_dark),
        )
    // The clip, tinted background and 2 dp inner padding form the track that the highlighted
    // segment sits inside.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp)
                .padding(top = 14.dp, bottom = 4.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(palette.foreground.copy(alpha = 0.08f))
                .padding(2.dp),
        verticalAlignment = Alignment.Top,
    ) {
        for ((option, label) in options) {
            // Selection is by equality with the passed appearance. Tapping any segment, the
            // selected one included, calls onSelected.
            val selected = appearance == option
            Text(
                text = label,
                modifier =
                    Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(8.dp))
                        .background(
                            if (selected) {
                                palette.mist.copy(alpha = 0.95f)
                            } else {
                                Color.Transparent
                            },
                        ).clickable { onSelected(option) }
                        .padding(vertical = 8.dp),
                textAlign = TextAlign.Center,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                color = if (selected) palette.foreground else palette.muted,
            )
        }
    }
}

/**
 * Plain accessors that read or write the value of a MutableState.
 */
private fun readFlag(state: MutableState<Boolean>): Boolean = state.value
internal fun writeFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readText(state: MutableState<String>): String = state.value
private fun readProfile(state: MutableState<CareProfile>): CareProfile = state.value

@Composable
private fun SubSettingsTopBar(title: String, onBack: () -> Unit) {
    val palette = LocalPillboxPalette.current
    // statusBarsPadding keeps the bar below the status bar, with 16 dp horizontal and 8 dp
    // vertical padding on top of that.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The back button is a 44 dp glass circle that runs onBack when tapped.
        Box(
            modifier = Modifier
                .size(44.dp)
                .glassCircle()
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            PillboxIconImage(PillboxIcon.ChevronLeft, null, 18.dp, tint = palette.accent)
        }
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = palette.foreground,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
        )
        // Mirrors the 44 dp back button so the weighted, centre-aligned title sits in the middle
        // of the bar instead of shifted to the right.
        Spacer(Modifier.size(44.dp))
    }
}

/**
 * The whole block is one click target that runs onClick. The heading is upper-cased at runtime
 * from its string resource.
 */
@Composable
private fun BrandCredit(onClick: () -> Unit) {
    val palette = LocalPillboxPalette.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(top = 8.dp, bottom = 4.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.developed_by).uppercase(),
            color = palette.muted,
            fontSize = 10.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.8.sp,
        )
        // A null tint draws the brand mark in its own colours.
        PillboxIconImage(PillboxIcon.BrandMark, null, 44.dp, tint = null)
        Text(
            text = stringResource(R.string.brand_not_flaky),
            color = palette.foreground,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = OutfitSemiBold,
            letterSpacing = (-0.28).sp,
        )
    }
}

/**
 * The theme sub-screen reads appearance, theme, background and glassiness from the view model,
 * converts the raw values with fromRaw, and draws over the selected background, so picking a
 * background previews at once behind the grid.
 */
@Composable
fun ThemeSettingsScreen(
    onBack: () -> Unit,
    model: SettingsViewModel = hiltViewModel()
) {
    val palette = LocalPillboxPalette.current
    // Appearance stays a State object and is read inside ThemeAppearanceContent. The other three
    // are unwrapped here because they are converted before use.
    val appearance = model.appearance.collectAsState()
    val themeId by model.appTheme.collectAsState()
    val bgId by model.backgroundStyle.collectAsState()
    val glassiness by model.glassiness.collectAsState()

    val theme = AppThemeId.fromRaw(themeId)
    val bg = AppBackgroundStyleId.fromRaw(bgId)
    val glass = AppGlassiness.fromRaw(glassiness)
    val appName = stringResource(R.string.app_name)

    PillboxScreenBackground(bg) {
        Column(
            modifier = Modifier.fillMaxSize().navigationBarsPadding(),
        ) {
            SubSettingsTopBar(stringResource(R.string.settings_theme), onBack)

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 22.dp)
                    .padding(top = 8.dp, bottom = 32.dp),
                verticalArrangement = Arrangement.spacedBy(18.dp),
            ) {
                // Appearance
                SettingsSection(title = stringResource(R.string.settings_appearance)) {
                    ThemeAppearanceContent(model, appName, appearance)
                }

                // Glassiness
                SettingsSection(title = stringResource(R.string.settings_glassiness)) {
                    ThemeGlassinessContent(glass, palette, model)
                }

                // Theme
                SettingsSection(title = stringResource(R.string.settings_theme_colors)) {
                    ThemeColorsContent(theme, model)
                }

                // Background
                SettingsSection(title = stringResource(R.string.settings_background)) {
                    ThemeBackgroundContent(bg, model)
                }
            }
        }
    }
}

@Composable
private fun ColumnScope.ThemeAppearanceContent(
    viewModel: SettingsViewModel,
    appName: String,
    appearanceState: State<ColorAppearance>,
) {
    SettingsSectionCard {
        val selectedAppearance = appearanceState.value
        // The method reference writes a tapped appearance to the view model immediately; the new
        // value returns through appearanceState.
        AppearanceSegmented(selectedAppearance, viewModel::setAppearance)
        SettingsFooterText(stringResource(R.string.settings_appearance_footer, appName))
    }
}

@Composable
private fun ColumnScope.ThemeGlassinessContent(
    glass: AppGlassiness,
    palette: ThemePalette,
    viewModel: SettingsViewModel,
) {
    SettingsSectionCard {
        Column(
            modifier = Modifier
                .padding(horizontal = 14.dp)
                .padding(top = 14.dp, bottom = 4.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // remember is keyed on the stored raw level, so a new value from the view model resets
            // the slider. Between such changes, the drag position lives only here.
            var sliderValue by remember(glass.raw) { mutableFloatStateOf(glass.raw.toFloat()) }
            // The title follows the drag by rounding: at 1.4 it shows the title for level 1, and
            // at 1.6 the title for level 2.
            Text(
                glassTitle(AppGlassiness.fromRaw(sliderValue.roundToInt())),
                color = palette.accent,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // The range 0 to 2 with steps 0 makes the slider continuous while dragging. The view
            // model is written only in onValueChangeFinished, once per release.
            Slider(
                value = sliderValue,
                onValueChange = { sliderValue = it },
                valueRange = 0f..2f,
                steps = 0,
                onValueChangeFinished = {
                    // Snap to the nearest glassiness level once the drag ends
                    val snapped = sliderValue.roundToInt().coerceIn(0, 2)
                    sliderValue = snapped.toFloat()
                    viewModel.setGlass(AppGlassiness.fromRaw(snapped))
                },
                colors = SliderDefaults.colors(
                    thumbColor = palette.accent,
                    activeTrackColor = palette.accent,
                    inactiveTrackColor = palette.muted.copy(alpha = 0.25f),
                ),
            )
            // Two end labels, translucent on the left and frosted on the right, mark the 0 and 2
            // ends of the range.
            Box(Modifier.fillMaxWidth()) {
                Text(
                    stringResource(R.string.glass_translucent),
                    Modifier.align(Alignment.CenterStart),
                    color = palette.muted,
                    fontSize = 11.sp,
                )
                Text(
                    stringResource(R.string.glass_frosted),
                    Modifier.align(Alignment.CenterEnd),
                    color = palette.muted,
                    fontSize = 11.sp,
                )
            }
        }
        SettingsFooterText(stringResource(R.string.settings_glassiness_footer))
    }
}

@Composable
private fun ColumnScope.ThemeColorsContent(
    themeId: AppThemeId,
    viewModel: SettingsViewModel,
) {
    SettingsSectionCard {
        // The method reference saves a tapped swatch through setTheme straight away.
        ThemeGrid(themeId, viewModel::setTheme)
    }
}

@Composable
private fun ColumnScope.ThemeBackgroundContent(
    bg: AppBackgroundStyleId,
    viewModel: SettingsViewModel,
) {
    SettingsSectionCard {
        // Forwards a chosen background style to the view model.
        BackgroundGrid(bg) { style ->
            viewModel.setBackground(style)
        }
    }
}

// Lays out the themes in rows of three, drawing each swatch with its selection state.
@Composable
private fun ThemeGrid(
    selected: AppThemeId,
    onPick: (AppThemeId) -> Unit,
) {
    val activePalette = LocalPillboxPalette.current
    val dark = LocalPillboxDark.current
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // AppThemeId has twelve entries, as the exhaustive when in themeTitle requires, so
        // chunked(3) gives four full rows and the filler below adds no spacers.
        AppThemeId.entries.chunked(3).forEach { rowIds ->
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                rowIds.forEach { themeId ->
                    val p = palette(themeId, dark)
                    // Selection raises the tile's opacity from 0.55 to 0.95, adds a 1.5 dp accent
                    // border, and thickens the swatch ring from 1 dp to 2.5 dp.
                    val isSelected = selected == themeId
                    Column(
                        modifier =
                            Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(14.dp))
                                .background(p.canvasBase.copy(alpha = if (isSelected) 0.95f else 0.55f))
                                .border(
                                    width = if (isSelected) 1.5.dp else 0.dp,
                                    color = if (isSelected) p.accent.copy(alpha = 0.55f) else Color.Transparent,
                                    shape = RoundedCornerShape(14.dp),
                                ).clickable { onPick(themeId) }
                                .padding(vertical = 10.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Box(
                            Modifier
                                .size(44.dp)
                                .clip(CircleShape)
                                .background(p.accent)
                                .border(
                                    width = if (isSelected) 2.5.dp else 1.dp,
                                    color = if (isSelected) activePalette.foreground.copy(alpha = 0.85f) else Color.White.copy(alpha = 0.35f),
                                    shape = CircleShape,
                                ),
                        )
                        Text(
                            themeTitle(themeId),
                            color = if (isSelected) p.accent else activePalette.muted,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium,
                            maxLines = 1,
                        )
                    }
                }
                // Fill the last row up to three slots so the swatches keep the same width.
                repeat(3 - rowIds.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

// Draws the grid of selectable app background styles, in rows of three,
// each shown as a tile with a preview and its title.
@Composable
private fun BackgroundGrid(
    selected: AppBackgroundStyleId,
    onSelect: (AppBackgroundStyleId) -> Unit,
) {
    // Every tile uses the active palette, unlike ThemeGrid, because the preview inside shows the
    // style itself.
    val p = LocalPillboxPalette.current
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // AppBackgroundStyleId has eight entries, as backgroundTitle's exhaustive when requires,
        // so the rows hold 3, 3 and 2 tiles, and the last row gets one Spacer.
        AppBackgroundStyleId.entries.chunked(3).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                row.forEach { id ->
                    val isSelected = selected == id
                    Column(
                        modifier =
                            Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(14.dp))
                                .background(
                                    p.canvasBase.copy(
                                        alpha = if (isSelected) 0.95f else 0.55f,
                                    ),
                                )
                                .border(
                                    width = if (isSelected) 1.5.dp else 0.dp,
                                    color = if (isSelected) p.accent.copy(alpha = 0.55f) else Color.Transparent,
                                    shape = RoundedCornerShape(14.dp),
                                )
                                .clickable { onSelect(id) }
                                .padding(vertical = 10.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Box(
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .height(56.dp)
                                    .padding(horizontal = 8.dp)
                                    .clip(RoundedCornerShape(12.dp))
                                    .border(
                                        width = if (isSelected) 2.dp else 1.dp,
                                        color = if (isSelected) p.accent.copy(alpha = 0.9f) else Color.White.copy(alpha = 0.35f),
                                        shape = RoundedCornerShape(12.dp),
                                    ),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // Each tile renders the real background composable in compact mode as
                            // its preview, clipped to the 56 dp rounded box.
                            PillboxScreenBackground(style = id, compact = true)
                        }
                        Text(
                            text = backgroundTitle(id),
                            color = if (isSelected) p.accent else p.muted,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium,
                            maxLines = 1,
                        )
                    }
                }
                // Fill the last row so its tiles keep the same width as the others
                repeat(3 - row.size) {
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

// Text size settings: a preview section and the text size options, over the chosen background.
@Composable
fun TextSizeSettingsScreen(
    onBack: () -> Unit,
    model: SettingsViewModel = hiltViewModel(),
) {
    // The raw text size and background values are converted with fromRaw. Picking a size writes it
    // at once through setTextSize, and the screen is drawn over the stored background style.
    val p = LocalPillboxPalette.current
    val textSizeRaw by model.textSize.collectAsState()
    val textSize = AppTextSize.fromRaw(textSizeRaw)
    val backgroundRaw by model.backgroundStyle.collectAsState()
    val backgroundStyle = AppBackgroundStyleId.fromRaw(backgroundRaw)
    val appName = stringResource(R.string.app_name)

    PillboxScreenBackground(backgroundStyle) {
        Column(
            Modifier.fillMaxSize().navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            SubSettingsTopBar(stringResource(R.string.settings_text_size), onBack)

            Column(
                Modifier.fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 22.dp)
                    .padding(top = 8.dp, bottom = 32.dp),
                verticalArrangement = Arrangement.spacedBy(18.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                SettingsSection(stringResource(R.string.text_size_preview_header)) {
                    TextSizePreview(p)
                }

                SettingsSection(stringResource(R.string.settings_text_size)) {
                    Column(Modifier.padding(horizontal = 18.dp)) {
                        // A second heading repeats the section title inside 18 dp padding above
                        // the picker.
                        Text(
                            stringResource(R.string.settings_text_size),
                            color = p.foreground,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        Spacer(Modifier.height(12.dp))
                        TextSizePicker(
                            appName = appName,
                            selected = textSize,
                            onSelect = { size ->
                                model.setTextSize(size)
                            },
                        )
                    }
                }
            }
        }
    }
}

/** A sample medicine row drawn at the current text size. */
@Composable
private fun TextSizePreview(palette: ThemePalette) {
    SettingsSectionCard {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            PillboxIconImage(PillboxIcon.Pills, size = 22.dp, tint = palette.accent)
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(stringResource(R.string.text_size_preview), color = palette.foreground, fontWeight = FontWeight.Medium)
                Text(stringResource(R.string.text_size_preview_secondary), color = palette.muted, fontSize = 13.sp)
            }
        }
    }
}

@Composable
private fun ColumnScope.TextSizePicker(
    appName: String,
    selected: AppTextSize,
    onSelect: (AppTextSize) -> Unit,
) {
    val palette = LocalPillboxPalette.current
    SettingsSectionCard {
        Column(
            Modifier
                .padding(horizontal = 14.dp)
                .padding(top = 14.dp, bottom = 4.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Live preview while dragging.
            val slider = remember(selected.raw) { mutableFloatStateOf(selected.raw.toFloat()) }
            // AppTextSize has six entries, as textSizeTitle's exhaustive when requires, matching
            // the 0 to 5 range. Example: dragging to 3.6 shows the title for fromRaw(4), and on
            // release fromRaw(4) is committed.
            Text(
                textSizeTitle(AppTextSize.fromRaw(slider.floatValue.roundToInt())),
                color = palette.accent,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                PillboxIconImage(PillboxIcon.TextSize, size = 16.dp, tint = palette.muted)
                // remember keyed on selected.raw resets the slider when the stored size changes.
                // coerceIn keeps the rounded value within 0 to 5 before it is committed.
                Slider(
                    value = slider.floatValue,
                    onValueChange = { slider.floatValue = it },
                    // Snap to the 6 steps but only commit on release.
                    onValueChangeFinished = {
                        val raw = slider.floatValue.roundToInt().coerceIn(0, 5)
                        slider.floatValue = raw.toFloat()
                        onSelect(AppTextSize.fromRaw(raw))
                    },
                    valueRange = 0f..5f,
                    modifier = Modifier.weight(1f),
                    colors = SliderDefaults.colors(
                        thumbColor = palette.accent,
                        activeTrackColor = palette.accent,
                        inactiveTrackColor = palette.muted.copy(alpha = 0.25f),
                    ),
                )
                PillboxIconImage(PillboxIcon.TextSize, size = 22.dp, tint = palette.muted)
            }
        }
        SettingsFooterText(stringResource(R.string.text_size_footer, appName))
    }
}

/**
 * Lists care profiles with select and delete, plus an add action. The add and delete confirmations
 * are local state here, and every change goes through ProfilesViewModel.
 */
@Composable
fun ProfilesScreen(
    onBack: () -> Unit,
    viewModel: ProfilesViewModel = hiltViewModel(),
) {
    val palette = LocalPillboxPalette.current
    val profiles by viewModel.profiles.collectAsState()
    val activeId by viewModel.activeId.collectAsState()
    var showAdd by remember { mutableStateOf(false) }
    var newName by remember { mutableStateOf("") }
    var pendingDelete by remember { mutableStateOf<CareProfile?>(null) }

    PillboxScreenBackground {
        Column(
            Modifier
                .fillMaxSize()
                .navigationBarsPadding(),
        ) {
            SubSettingsTopBar(stringResource(R.string.settings_profiles), onBack)
            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 22.dp)
                    .padding(top = 8.dp, bottom = 32.dp),
                verticalArrangement = Arrangement.spacedBy(18.dp),
            ) {
                SettingsSection(title = stringResource(R.string.profiles_section_list)) {
                    // The delete callback only records the profile in pendingDelete; the actual
                    // deletion waits for the confirmation dialog below.
                    ProfilesListContent(profiles, viewModel, palette, activeId, { pendingDelete = it })
                }

                SettingsSection(title = stringResource(R.string.profiles_section_actions)) {
                    ProfilesActionsContent { showAdd = it }
                }
            }
        }
    }

    if (showAdd) {
        // newName is cleared on save, cancel and outside-dismiss, so the dialog always reopens
        // empty. create receives the text as typed, blank included; a blank name later shows as
        // the default profile name in the list.
        AlertDialog(
            onDismissRequest = {
                showAdd = false
                newName = ""
            },
            title = { Text(stringResource(R.string.profile_add)) },
            text = {
                TextField(
                    value = newName,
                    onValueChange = { newName = it },
                    placeholder = { Text(stringResource(R.string.profile_name)) },
                    singleLine = true,
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.create(newName)
                    newName = ""
                    showAdd = false
                }) { Text(stringResource(R.string.action_save)) }
            },
            dismissButton = {
                TextButton(onClick = {
                    showAdd = false
                    newName = ""
                }) { Text(stringResource(R.string.action_cancel)) }
            },
        )
    }

    // The value is copied to a local val so the delegated state can be smart-cast to non-null, and
    // the dialog lambdas keep the profile that opened it.
    val deleting = pendingDelete
    if (deleting != null) {
        AlertDialog(
            onDismissRequest = { pendingDelete = null },
            title = { Text(stringResource(R.string.delete_profile_title, deleting.name)) },
            text = { Text(stringResource(R.string.delete_profile_message)) },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.delete(deleting.id)
                    pendingDelete = null
                }) { Text(stringResource(R.string.action_delete)) }
            },
            dismissButton = {
                TextButton(onClick = { pendingDelete = null }) {
                    Text(stringResource(R.string.action_cancel))
                }
            },
        )
    }
}

@Composable
private fun ColumnScope.ProfilesListContent(
    profiles: List<CareProfile>,
    viewModel: ProfilesViewModel,
    palette: ThemePalette,
    activeId: Int,
    onDeleteRequest: (CareProfile) -> Unit,
) {
    SettingsSectionCard {
        // Blank names fall back to profile_default_name for display only; the stored name is
        // unchanged. Tapping a row selects that profile.
        profiles.forEach { p ->
            val label = p.name.ifBlank { stringResource(R.string.profile_default_name) }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { viewModel.select(p.id) }
                    .padding(horizontal = 14.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    label,
                    modifier = Modifier.weight(1f),
                    color = palette.foreground,
                    fontWeight = FontWeight.Medium,
                )
                // The active profile, matched against activeId, gets a badge before the delete
                // button.
                if (p.id == activeId) {
                    Text(
                        stringResource(R.string.profile_active),
                        color = palette.accent,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.padding(end = 8.dp),
                    )
                }
                // The only remaining profile and the profile with id 1 can't be deleted.
                if (profiles.size > 1 && p.id != 1) {
                    // The 44 dp box gives the small trash icon a larger touch target. A tap only
                    // asks for confirmation through onDeleteRequest.
                    Box(
                        modifier = Modifier
                            .size(44.dp)
                            .clickable { onDeleteRequest(p) },
                        contentAlignment = Alignment.Center,
                    ) {
                        PillboxIconImage(PillboxIcon.Trash, stringResource(R.string.delete_profile), size = 18.dp, tint = palette.danger)
                    }
                }
            }
        }
    }
}

@Composable
private fun ColumnScope.ProfilesActionsContent(showAdd: (Boolean) -> Unit) {
    SettingsSectionCard {
        // The trailing positional false is showChevron, so the row has no arrow, and a tap asks
        // the parent to show the add dialog.
        SettingsNavRow(
            icon = PillboxIcon.AddCircle,
            label = stringResource(R.string.profile_add),
            onClick = { showAdd(true) },
            false,
        )
    }
}

// Helpers that turn settings enum values into their localized display titles.
@Composable
internal fun glassTitle(
    glassiness: AppGlassiness,
): String =
    stringResource(
        when (glassiness) {
            // The when has no else, so adding a glassiness level fails to compile until it gets a
            // title here. The same holds for the text size, theme and background mappers below.
            AppGlassiness.translucent -> R.string.glass_translucent
            AppGlassiness.regular -> R.string.glass_regular
            AppGlassiness.frosted -> R.string.glass_frosted
        },
    )

@Composable
internal fun textSizeTitle(size: AppTextSize): String =
    stringResource(
        when (size) {
            // Every AppTextSize value maps to one string resource, so the picker title always has
            // text for any raw value that fromRaw returns.
            AppTextSize.system -> R.string.text_size_system
            AppTextSize.small -> R.string.text_size_small
            AppTextSize.medium -> R.string.text_size_medium
            AppTextSize.large -> R.string.text_size_large
            AppTextSize.extraLarge -> R.string.text_size_extra_large
            AppTextSize.accessibility -> R.string.text_size_accessibility
        },
    )

@Composable
private fun themeTitle(id: AppThemeId): String =
    stringResource(
        when (id) {
            AppThemeId.care -> R.string.theme_care
            AppThemeId.meadow -> R.string.theme_meadow
            AppThemeId.ocean -> R.string.theme_ocean
            AppThemeId.sunset -> R.string.theme_sunset
            AppThemeId.lavender -> R.string.theme_lavender
            AppThemeId.blossom -> R.string.theme_blossom
            AppThemeId.sand -> R.string.theme_sand
            AppThemeId.forest -> R.string.theme_forest
            AppThemeId.dusk -> R.string.theme_dusk
            AppThemeId.aurora -> R.string.theme_aurora
            AppThemeId.coral -> R.string.theme_coral
            AppThemeId.plum -> R.string.theme_plum
        },
    )

@Composable
private fun backgroundTitle(id: AppBackgroundStyleId): String =
    stringResource(
        when (id) {
            AppBackgroundStyleId.softOrbs -> R.string.bg_soft_orbs
            AppBackgroundStyleId.aurora -> R.string.bg_aurora
            AppBackgroundStyleId.pulse -> R.string.bg_pulse
            AppBackgroundStyleId.scatter -> R.string.bg_scatter
            AppBackgroundStyleId.ribbons -> R.string.bg_ribbons
            AppBackgroundStyleId.horizon -> R.string.bg_horizon
            AppBackgroundStyleId.capsules -> R.string.bg_capsules
            AppBackgroundStyleId.helix -> R.string.bg_helix
        },
    )

/**
 * The view model holds this across a sign-in or consent round trip. On return, Backup runs the
 * backup, and Restore opens the restore confirmation instead of restoring directly.
 */
enum class PendingCloudAction { Backup, Restore }
