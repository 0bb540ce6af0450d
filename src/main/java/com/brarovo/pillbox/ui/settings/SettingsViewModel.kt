/*
 * Backs the settings screen: stored preferences are exposed as StateFlows with fixed defaults, and
 * each setter persists a value and then runs its follow-up work, such as rescheduling reminders,
 * reloading widgets, publishing the wear snapshot or setting an analytics property. Drive backup
 * and restore and Health Connect import run in viewModelScope behind busy flags and report their
 * outcome through alert flows that the UI shows and then clears. The present helpers fill either a
 * string resource id (plus format args for health) or a literal message, and clear the other.
 * One-shot values such as the pending cloud action and the Drive recovery intent and action are
 * read and cleared through consume methods.
 */
package com.brarovo.pillbox.ui.settings

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.ApiException
import com.brarovo.pillbox.R
import com.brarovo.pillbox.analytics.AnalyticsEvent
import com.brarovo.pillbox.analytics.AnalyticsService
import com.brarovo.pillbox.analytics.AnalyticsUserProperty
import com.brarovo.pillbox.cloud.CloudAvailability
import com.brarovo.pillbox.cloud.CloudBackupException
import com.brarovo.pillbox.cloud.CloudBackupService
import com.brarovo.pillbox.cloud.DriveAppDataClient
import com.brarovo.pillbox.data.prefs.AppPreferencesStore
import com.brarovo.pillbox.data.prefs.AppTextSize
import com.brarovo.pillbox.data.prefs.ColorAppearance
import com.brarovo.pillbox.health.HealthConnectImportException
import com.brarovo.pillbox.health.HealthConnectImportService
import com.brarovo.pillbox.reminders.ReminderScheduler
import com.brarovo.pillbox.ui.theme.AppBackgroundStyleId
import com.brarovo.pillbox.ui.theme.AppGlassiness
import com.brarovo.pillbox.ui.theme.AppThemeId
import com.brarovo.pillbox.wear.WearSnapshotPublisher
import com.brarovo.pillbox.widgets.TodayProgressWidgets
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Hilt-injected view model; it takes the application context rather than an activity, so it can
 * resolve strings and reload widgets without holding a screen.
 */
@HiltViewModel
class SettingsViewModel
@Inject
constructor(
    @ApplicationContext private val appContext: Context,
    private val prefs: AppPreferencesStore,
    private val reminderScheduler: ReminderScheduler,
    private val cloudBackup: CloudBackupService,
    private val drive: DriveAppDataClient,
    private val healthImport: HealthConnectImportService,
    private val analytics: AnalyticsService,
    private val wearPublisher: WearSnapshotPublisher,
) : ViewModel() {
    // WhileSubscribed(5_000) keeps the upstream preference collection alive for five seconds after
    // the last collector leaves, so a quick resubscription such as a rotation reuses it; the third
    // argument is shown until the store first emits.
    val notificationsEnabled =
        prefs.notificationsEnabled.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            true,
        )
    val liveActivityEnabled =
        prefs.liveActivityEnabled.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            true,
        )
    val snoozeMinutes =
        prefs.snoozeMinutes.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            10,
        )
    val leadMinutes =
        prefs.reminderLeadMinutes.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            5,
        )
    val dueWindowMinutes =
        prefs.dueWindowMinutes.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            60,
        )
    // Defaults to 0 until the store emits its stored value.
    val missedDoseReminderMinutes =
        prefs.missedDoseReminderMinutes.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            0,
        )
    val appearance =
        prefs.colorAppearance.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            ColorAppearance.system,
        )
    // Theme and background are held as enum names in string form; setTheme and setBackground store
    // id.name, so these defaults must match a constant name.
    val appTheme =
        prefs.appTheme.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            "care",
        )
    val backgroundStyle =
        prefs.backgroundStyle.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            "softOrbs",
        )
    // Glassiness and text size are stored as the raw ints of AppGlassiness and AppTextSize.
    val glassiness =
        prefs.glassiness.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            1,
        )
    val textSize =
        prefs.textSize.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            0,
        )
    val autoBackupEnabled =
        prefs.autoBackupEnabled.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            true,
        )
    // Starts at noAccount and changes only when refreshCloudStatus, onDriveSignedIn or the finally
    // blocks of runBackup and runRestore query the service.
    private val _cloudAvailability = MutableStateFlow(CloudAvailability.noAccount)
    val cloudAvailability = _cloudAvailability.asStateFlow()
    private val _lastBackupMillis = MutableStateFlow<Long?>(null)
    val lastBackupMillis = _lastBackupMillis.asStateFlow()
    private val _isCloudBusy = MutableStateFlow(false)
    val isCloudBusy = _isCloudBusy.asStateFlow()
    private val _cloudAlert = MutableStateFlow<Int?>(null)
    val cloudAlert = _cloudAlert.asStateFlow()
    private val _cloudAlertMessage = MutableStateFlow<String?>(null)
    val cloudAlertMessage = _cloudAlertMessage.asStateFlow()
    // The recovery intent and action are always set together when backup or restore needs user
    // consent, so the UI can launch the intent and then rerun the matching action.
    private val _driveAuthRecoveryIntent = MutableStateFlow<Intent?>(null)
    val driveAuthRecoveryIntent = _driveAuthRecoveryIntent.asStateFlow()
    private val _driveAuthRecoveryAction = MutableStateFlow<PendingCloudAction?>(null)
    val driveAuthRecoveryAction = _driveAuthRecoveryAction.asStateFlow()
    // Has no public flow; callers reach it only through setPendingCloudAction and
    // consumePendingCloudAction.
    private val _pendingCloudAction = MutableStateFlow<PendingCloudAction?>(null)
    private val _healthAvailable = MutableStateFlow(false)
    val healthAvailable = _healthAvailable.asStateFlow()
    private val _isHealthBusy = MutableStateFlow(false)
    val isHealthBusy = _isHealthBusy.asStateFlow()
    private val _healthAlert = MutableStateFlow<Int?>(null)
    val healthAlert = _healthAlert.asStateFlow()
    private val _healthAlertMessage = MutableStateFlow<String?>(null)
    val healthAlertMessage = _healthAlertMessage.asStateFlow()
    // Format arguments for the healthAlert resource; null when the resource takes none.
    private val _healthAlertArgs = MutableStateFlow<IntArray?>(null)
    val healthAlertArgs = _healthAlertArgs.asStateFlow()
    val healthReadPermissions = healthImport.readPermissions

    fun signInIntent(): Intent = drive.signInIntent()

    fun hasDrivePermission(account: GoogleSignInAccount?): Boolean =
        drive.hasDrivePermission(account)

    fun setPendingCloudAction(action: PendingCloudAction?) { _pendingCloudAction.value = action }
    // Returns the stored action and clears it, so a second call returns null and the action is
    // handed out once.
    fun consumePendingCloudAction(): PendingCloudAction? {
        val current = _pendingCloudAction.value
        _pendingCloudAction.value = null
        return current
    }

    // Refreshes cloud status before deciding what to show. A cancelled sign-in shows nothing,
    // DEVELOPER_ERROR maps to the config string, and anything else, including a non-ApiException
    // or a null error, becomes a literal message. With a null error the text is "Google sign-in
    // failed (code ?). " and trim drops the trailing space.
    fun presentSignInFailure(error: Exception?) {
        refreshCloudStatus()
        val apiError = error as? ApiException
        when (apiError?.statusCode) {
            // User cancelled the sign-in flow; nothing to show.
            GoogleSignInStatusCodes.SIGN_IN_CANCELLED -> return
            ConnectionResult.DEVELOPER_ERROR -> {
                presentCloud(R.string.settings_drive_sign_in_config_error)
                return
            }
            else -> {
                _cloudAlert.value = null
                _cloudAlertMessage.value = "Google sign-in failed (code ${apiError?.statusCode ?: "?"}). ${error?.message.orEmpty()}".trim()
            }
        }
    }

    fun presentMissingDriveScope() {
        refreshCloudStatus()
        presentCloud(R.string.settings_drive_missing_scope)
    }

    // Runs asynchronously, so the flows change after this returns. The last backup time is queried
    // only when Drive is available and is otherwise reset to null.
    fun refreshCloudStatus() {
        viewModelScope.launch {
            _cloudAvailability.value = cloudBackup.availability()
            _lastBackupMillis.value = if (_cloudAvailability.value == CloudAvailability.available) cloudBackup.lastBackupDateMillis() else null
        }
    }

    // Unlike the cloud refresh, this runs synchronously on the caller's thread.
    fun refreshHealthStatus() { _healthAvailable.value = healthImport.isAvailable() }

    fun setNotifications(enabled: Boolean) {
        viewModelScope.launch {
            // The new value is stored before rescheduleAll runs, so rescheduling happens after the
            // change has been written.
            prefs.setNotificationsEnabled(enabled); analytics.setUserProperty(AnalyticsUserProperty.notificationsEnabled, if (enabled) "true" else "false"); reminderScheduler.rescheduleAll()
        }
    }

    fun setLiveActivity(enabled: Boolean) {
        viewModelScope.launch {
            prefs.setLiveActivityEnabled(enabled); analytics.setUserProperty(AnalyticsUserProperty.liveActivityEnabled, if (enabled) "true" else "false"); reminderScheduler.syncLiveActivity()
        }
    }

    // These one-line setters return the launched Job. Snooze, background, glass and text size only
    // persist; lead, due window and missed-dose changes also reschedule reminders.
    fun setSnooze(minutes: Int) = viewModelScope.launch { prefs.setSnoozeMinutes(minutes) }
    fun setLead(minutes: Int) = viewModelScope.launch { prefs.setReminderLeadMinutes(minutes); reminderScheduler.rescheduleAll() }
    // The due window also affects the today-progress widgets and the wear snapshot, so both are
    // refreshed after rescheduling.
    fun setDueWindow(minutes: Int) = viewModelScope.launch { prefs.setDueWindowMinutes(minutes); reminderScheduler.rescheduleAll(); TodayProgressWidgets.reload(appContext); wearPublisher.publishIfNeeded() }
    fun setMissedDoseReminderMinutes(minutes: Int) = viewModelScope.launch { prefs.setMissedDoseReminderMinutes(minutes); reminderScheduler.rescheduleAll() }
    fun setAppearance(value: ColorAppearance) = viewModelScope.launch { prefs.setColorAppearance(value); TodayProgressWidgets.reload(appContext); wearPublisher.publishIfNeeded() }
    // The same enum name is both stored and sent as the analytics theme property.
    fun setTheme(id: AppThemeId) = viewModelScope.launch { prefs.setAppTheme(id.name); analytics.setUserProperty(AnalyticsUserProperty.theme, id.name); TodayProgressWidgets.reload(appContext); wearPublisher.publishIfNeeded() }
    fun setBackground(id: AppBackgroundStyleId) = viewModelScope.launch { prefs.setBackgroundStyle(id.name) }
    fun setGlass(value: AppGlassiness) = viewModelScope.launch { prefs.setGlassiness(value.raw) }
    fun setTextSize(value: AppTextSize) = viewModelScope.launch { prefs.setTextSize(value.raw) }

    fun setAutoBackup(enabled: Boolean) {
        viewModelScope.launch {
            prefs.setAutoBackupEnabled(enabled); analytics.setUserProperty(AnalyticsUserProperty.autoBackupEnabled, if (enabled) "true" else "false")
            // Only enabling schedules a backup; disabling just stores the flag.
            if (enabled) cloudBackup.scheduleDebouncedBackup()
        }
    }

    // Performs the same status query as refreshCloudStatus, inline, so the auto-backup decision
    // waits for the result. It reads the flag with first() from the store rather than from
    // autoBackupEnabled, whose value can still be the default true when nothing collects it.
    fun onDriveSignedIn() {
        viewModelScope.launch {
            _cloudAvailability.value = cloudBackup.availability(); _lastBackupMillis.value = if (_cloudAvailability.value == CloudAvailability.available) cloudBackup.lastBackupDateMillis() else null
            if (_cloudAvailability.value != CloudAvailability.available) return@launch
            if (prefs.autoBackupEnabled.first()) cloudBackup.scheduleDebouncedBackup()
        }
    }

    fun clearCloudAlert() { _cloudAlert.value = null; _cloudAlertMessage.value = null }
    // Both consume methods read and then null their flow, so each recovery intent and action is
    // delivered once.
    fun consumeDriveAuthRecoveryIntent(): Intent? { val value = _driveAuthRecoveryIntent.value; _driveAuthRecoveryIntent.value = null; return value }
    fun consumeDriveAuthRecoveryAction(): PendingCloudAction? { val value = _driveAuthRecoveryAction.value; _driveAuthRecoveryAction.value = null; return value }

    // The busy check runs inside the coroutine. For noAccount or unavailable, an alert is shown
    // and a fail event logged without ever setting busy. The analytics provider string is the
    // availability enum name from the first of the two availability calls.
    fun runBackup() {
        viewModelScope.launch {
            if (_isCloudBusy.value) return@launch
            val provider = cloudBackup.availability().name
            val availability = cloudBackup.availability()
            when (availability) {
                CloudAvailability.noAccount -> { presentCloud(R.string.settings_drive_no_account); analytics.log(AnalyticsEvent.IcloudBackup("fail", provider)); return@launch }
                CloudAvailability.unavailable -> { presentCloud(R.string.settings_drive_unavailable); analytics.log(AnalyticsEvent.IcloudBackup("fail", provider)); return@launch }
                CloudAvailability.available -> Unit
            }
            _isCloudBusy.value = true
            try {
                _lastBackupMillis.value = cloudBackup.backup(); presentCloud(R.string.settings_drive_backup_success); analytics.log(AnalyticsEvent.IcloudBackup("success", provider))
            } catch (recovery: CloudBackupException.NeedsUserRecovery) {
                _driveAuthRecoveryAction.value = PendingCloudAction.Backup; _driveAuthRecoveryIntent.value = recovery.intent
            } catch (t: Exception) {
                presentCloudError(t, forRestore = false); analytics.log(AnalyticsEvent.IcloudBackup("fail", provider)); analytics.recordError(t)
            } finally {
                // Clears busy on every path, then refreshes status, which overwrites
                // lastBackupMillis again with the service's own value.
                _isCloudBusy.value = false; refreshCloudStatus()
            }
        }
    }

    // Same flow as runBackup, with restore events and restore strings; restore() also returns the
    // backup time that is shown afterwards.
    fun runRestore() {
        viewModelScope.launch {
            if (_isCloudBusy.value) return@launch
            val provider = cloudBackup.availability().name
            val availability = cloudBackup.availability()
            when (availability) {
                CloudAvailability.noAccount -> { presentCloud(R.string.settings_drive_no_account); analytics.log(AnalyticsEvent.IcloudRestore("fail", provider)); return@launch }
                CloudAvailability.unavailable -> { presentCloud(R.string.settings_drive_unavailable); analytics.log(AnalyticsEvent.IcloudRestore("fail", provider)); return@launch }
                CloudAvailability.available -> Unit
            }
            _isCloudBusy.value = true
            try {
                _lastBackupMillis.value = cloudBackup.restore(); presentCloud(R.string.settings_drive_restore_success); analytics.log(AnalyticsEvent.IcloudRestore("success", provider))
            } catch (recovery: CloudBackupException.NeedsUserRecovery) {
                _driveAuthRecoveryAction.value = PendingCloudAction.Restore; _driveAuthRecoveryIntent.value = recovery.intent
            } catch (t: Exception) {
                presentCloudError(t, forRestore = true); analytics.log(AnalyticsEvent.IcloudRestore("fail", provider)); analytics.recordError(t)
            } finally {
                _isCloudBusy.value = false; refreshCloudStatus()
            }
        }
    }

    private fun presentCloud(resId: Int) { _cloudAlertMessage.value = null; _cloudAlert.value = resId }
    // Known account and missing-backup failures map to fixed strings. Read, write, encoding and
    // decoding failures, and any other exception, go through presentCloudDetail with the
    // exception's message; for the other exceptions toString() stands in when the message is null.
    private fun presentCloudError(error: Exception, forRestore: Boolean) {
        when (error) {
            is CloudBackupException.NoAccount -> presentCloud(R.string.settings_drive_no_account)
            is CloudBackupException.NoBackupFound -> presentCloud(R.string.settings_drive_no_backup)
            is CloudBackupException.Unavailable -> {
                // An Unavailable error whose message is blank or exactly "Google Drive is
                // unavailable" shows the generic unavailable string; any other message is shown as
                // detail.
                val detail = error.message?.takeIf { it.isNotBlank() && it != "Google Drive is unavailable" }
                if (detail != null) presentCloudDetail(detail, forRestore) else presentCloud(R.string.settings_drive_unavailable)
            }
            is CloudBackupException.WriteFailed, is CloudBackupException.ReadFailed, is CloudBackupException.EncodingFailed, is CloudBackupException.DecodingFailed ->
                presentCloudDetail(error.message, forRestore)
            else -> presentCloudDetail(error.message ?: error.toString(), forRestore)
        }
    }

    // Clears the resource alert so only the message shows. A blank detail or one of the listed
    // fixed codes and texts gives the plain failed string. For example, "write_failed" gives
    // settings_drive_backup_failed, while " quota exceeded " becomes the detail string formatted
    // with "quota exceeded".
    private fun presentCloudDetail(detail: String?, forRestore: Boolean) {
        _cloudAlert.value = null
        val trimmed = detail?.trim().orEmpty()
        val isGenericCloudMessage = trimmed.isBlank() || trimmed in setOf(
            "write_failed", "read_failed", "encoding_failed", "decoding_failed",
            "Backup write failed", "Backup read failed", "Backup encoding failed", "Backup decoding failed",
        )
        _cloudAlertMessage.value = if (isGenericCloudMessage) {
            appContext.getString(if (forRestore) R.string.settings_drive_restore_failed else R.string.settings_drive_backup_failed)
        } else {
            appContext.getString(if (forRestore) R.string.settings_drive_restore_failed_detail else R.string.settings_drive_backup_failed_detail, trimmed)
        }
    }

    fun clearHealthAlert() { _healthAlert.value = null; _healthAlertMessage.value = null; _healthAlertArgs.value = null }
    fun presentHealthUnavailable() = presentHealth(R.string.settings_health_unavailable)
    fun presentHealthAuthFailed() = presentHealth(R.string.settings_health_auth_failed)
    // Checks busy and availability, then either starts the import or calls onNeedPermission from
    // within viewModelScope. runHealthImport launches its own coroutine and repeats the busy and
    // availability checks.
    fun startHealthImportOrRequestPermission(onNeedPermission: () -> Unit) {
        viewModelScope.launch {
            if (_isHealthBusy.value) return@launch
            if (!healthImport.isAvailable()) { presentHealth(R.string.settings_health_unavailable); return@launch }
            if (healthImport.hasReadPermission()) runHealthImport() else onNeedPermission()
        }
    }
    // An unavailable service logs HealthImported(0, 0, "fail") as well as showing the alert. On
    // success the resource gets four args in this order: created, updated, skipped for the limit,
    // and doses imported.
    fun runHealthImport() {
        viewModelScope.launch {
            if (_isHealthBusy.value) return@launch
            if (!healthImport.isAvailable()) { presentHealth(R.string.settings_health_unavailable); analytics.log(AnalyticsEvent.HealthImported(0, 0, "fail")); return@launch }
            _isHealthBusy.value = true
            try {
                val result = healthImport.importMedicationsAndDoses()
                presentHealth(R.string.settings_health_import_success, result.medicinesCreated, result.medicinesUpdated, result.medicinesSkippedLimit, result.dosesImported)
                analytics.log(AnalyticsEvent.HealthImported(result.medicinesCreated, result.dosesImported, "success"))
            } catch (error: Exception) {
                presentHealthError(error); analytics.log(AnalyticsEvent.HealthImported(0, 0, "fail")); analytics.recordError(error)
            } finally {
                // Clears busy on every path and rechecks availability, which may have changed
                // during the import.
                _isHealthBusy.value = false; refreshHealthStatus()
            }
        }
    }
    // Empty varargs are stored as null rather than an empty array, so the UI can tell that a
    // resource needs no format arguments.
    private fun presentHealth(resId: Int, vararg args: Int) { _healthAlertMessage.value = null; _healthAlert.value = resId; _healthAlertArgs.value = if (args.isEmpty()) null else args }
    // Unavailable and authorization failures map to fixed strings; any other error clears the
    // resource alert and args and shows its message, or toString() when the message is null.
    private fun presentHealthError(error: Exception) {
        when (error) {
            is HealthConnectImportException.Unavailable -> presentHealth(R.string.settings_health_unavailable)
            is HealthConnectImportException.AuthorizationFailed -> presentHealth(R.string.settings_health_auth_failed)
            else -> { _healthAlert.value = null; _healthAlertArgs.value = null; _healthAlertMessage.value = error.message ?: error.toString() }
        }
    }
}
