package com.brarovo.pillbox.ui.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.brarovo.pillbox.R
import com.brarovo.pillbox.data.prefs.AppPreferencesStore
import com.brarovo.pillbox.ui.theme.PillboxIcon

/**
 * Only reads the passed states. Every change goes through viewModel or the callbacks, so
 * osNotificationsEnabled and exactAlarmsAllowed are never written here despite being MutableState.
 */
@Composable
fun ColumnScope.SettingsSectionContent(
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

    // The switch shows on only when both the app preference and the OS permission are on. If the
    // OS blocks notifications, it reads off while the stored preference stays true.
    val isNotificationsOn = notifications.value && osNotificationsEnabled.value
    // Switching on goes through enableNotifications, which receives the permission launcher.
    // Switching off only clears the app preference and leaves the OS permission as it is.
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
            // The blocked footers appear only while the app preference is on. With it off, the
            // general footer shows regardless of OS state.
            notifications.value && !osNotificationsEnabled.value ->
                stringResource(R.string.settings_notifications_blocked_footer, appName)
            notifications.value && !hasExactAlarmsAllowed ->
                stringResource(R.string.settings_exact_alarms_blocked_footer, appName)
            else -> stringResource(R.string.settings_notifications_footer, appName)
        }
    SettingsFooterText(notificationsFooter)

    // The row appears under the same condition as the exact-alarm footer. If both are blocked, the
    // footer shows the OS-blocked text but this row still appears.
    if (notifications.value && !hasExactAlarmsAllowed) {
        val onOpenExactAlarmSettings: () -> Unit =
            remember(context) {
                { openExactAlarmSettings(context) }
            }
        SettingsNavRow(
            icon = PillboxIcon.Gear,
            label = stringResource(R.string.settings_exact_alarms),
            onClick = onOpenExactAlarmSettings,
            showDivider = true,
        )
    }
    val onOpenAppSettings: () -> Unit =
        remember(context) {
            {
                context.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        // A "package" URI with this app's package name opens this app's own
                        // details page.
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
    // Keyed on viewModel, so each recomposition passes the same lambda until the view model
    // changes. The other remembered callbacks follow the same pattern with their own keys.
    val onLiveActivityChange: (Boolean) -> Unit = remember(viewModel) { { viewModel.setLiveActivityEnabled(it) } }
    SettingsToggleRow(
        icon = PillboxIcon.Widget,
        label = stringResource(R.string.settings_live_activity),
        checked = liveActivity.value,
        onCheckedChange = onLiveActivityChange,
    )
    SettingsFooterText(stringResource(R.string.settings_live_activity_footer))

    val onLeadChange: (Int) -> Unit = remember(viewModel) { { viewModel.setLead(it) } }
    // valueLabel formats the current value directly, so it shows even when that value is not in
    // the options list.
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

    val onSnoozeChange: (Int) -> Unit = remember(viewModel) { { viewModel.setSnoozeMinutes(it) } }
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
