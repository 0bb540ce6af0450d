/*
 * Hosts the app's single Compose screen and ties it to the injected services. On creation it reads
 * any pending dose from the launching intent and starts backup monitoring. It then forwards backup
 * auth-recovery requests to an activity-result launcher. A coroutine ensures a default profile,
 * reschedules reminders and runs a launch backup, then asks for notification permission if
 * onboarding is done. The UI draws nothing until all five appearance preferences have emitted.
 * pendingDoseLaunch is Compose state written by intent handling and cleared by the nav host once
 * it is consumed.
 */
package com.brarovo.pillbox

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.brarovo.pillbox.analytics.AnalyticsEvent
import com.brarovo.pillbox.analytics.AnalyticsService
import com.brarovo.pillbox.cloud.CloudBackupService
import com.brarovo.pillbox.data.prefs.AppPreferencesStore
import com.brarovo.pillbox.data.prefs.AppTextSize
import com.brarovo.pillbox.data.repo.PillboxRepository
import com.brarovo.pillbox.reminders.ReminderScheduler
import com.brarovo.pillbox.ui.navigation.PendingDoseLaunch
import com.brarovo.pillbox.ui.navigation.PillboxNavHost
import com.brarovo.pillbox.ui.theme.AppBackgroundStyleId
import com.brarovo.pillbox.ui.theme.AppGlassiness
import com.brarovo.pillbox.ui.theme.AppThemeId
import com.brarovo.pillbox.ui.theme.PillboxTheme
import com.brarovo.pillbox.wear.WearDataLayerBridge
import com.brarovo.pillbox.wear.WearSnapshotPublisher
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    @Inject lateinit var prefs: AppPreferencesStore
    @Inject lateinit var reminderScheduler: ReminderScheduler
    @Inject lateinit var repository: PillboxRepository
    @Inject lateinit var analytics: AnalyticsService
    @Inject lateinit var cloudBackup: CloudBackupService
    @Inject lateinit var wearBridge: WearDataLayerBridge
    @Inject lateinit var wearPublisher: WearSnapshotPublisher

    /**
     * Kept in snapshot state so that assigning it from onNewIntent recomposes PillboxNavHost with
     * the new dose; the nav host resets it to null through onConsumedPendingDoseLaunch.
     */
    private var pendingDoseLaunch by mutableStateOf<PendingDoseLaunch?>(null)

    /**
     * Result launchers must be registered before the activity reaches STARTED, hence a property
     * initializer; the outcome is only logged, so a denial is not retried here.
     */
    private val notificationPermission = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        analytics.log(AnalyticsEvent.NotificationPermission(granted))
    }

    /**
     * A debounced backup is scheduled only when the recovery screen returns RESULT_OK; a cancelled
     * recovery schedules nothing.
     */
    private val driveAuthRecovery = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            cloudBackup.scheduleDebouncedBackup()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        pendingDoseLaunch = pendingDoseLaunch(intent)
        cloudBackup.startAutoBackupMonitoring()

        lifecycleScope.launch {
            // Collects for as long as lifecycleScope lives, launching each recovery intent the
            // backup service emits.
            cloudBackup.authRecoveryRequests.collect { request ->
                driveAuthRecovery.launch(request)
            }
        }

        // These suspend calls run in order, so the default profile exists before reminders are
        // rescheduled. Before onboarding completes, the permission prompt is left to the nav host
        // via onRequestNotificationPermission.
        lifecycleScope.launch {
            repository.ensureDefaultProfile()
            reminderScheduler.rescheduleAll()
            cloudBackup.performLaunchBackupIfNeeded()
            if (prefs.didCompleteOnboarding.first()) {
                requestNotificationPermissionIfNeeded()
            }
        }

        setContent {
            val appearance by produceState<LaunchThemePrefs?>(initialValue = null) {
                combine(
                    prefs.colorAppearance,
                    prefs.appTheme,
                    prefs.glassiness,
                    prefs.textSize,
                    prefs.backgroundStyle,
                ) { appearance, themeRaw, glassRaw, textSizeRaw, backgroundRaw ->
                    LaunchThemePrefs(appearance, themeRaw, glassRaw, textSizeRaw, backgroundRaw)
                }.collect { value = it }
            }
            // combine emits only after every preference flow has produced a value, so the first
            // frames are empty rather than drawn with a default theme.
            val snapshot = appearance ?: return@setContent
            PillboxTheme(
                appTheme = AppThemeId.fromRaw(snapshot.themeRaw),
                colorAppearance = snapshot.appearance,
                glassiness = AppGlassiness.fromRaw(snapshot.glassRaw),
                textSize = AppTextSize.fromRaw(snapshot.textSizeRaw),
                backgroundStyle = AppBackgroundStyleId.fromRaw(snapshot.backgroundRaw),
            ) {
                Surface(modifier = Modifier.fillMaxSize()) {
                    PillboxNavHost(
                        pendingDoseLaunch = pendingDoseLaunch,
                        onConsumedPendingDoseLaunch = { pendingDoseLaunch = null },
                        onRequestNotificationPermission = ::requestNotificationPermissionIfNeeded,
                    )
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent see this launch rather than the
        // original one.
        setIntent(intent)
        pendingDoseLaunch = pendingDoseLaunch(intent)
    }

    override fun onResume() {
        super.onResume()
        wearBridge.start()
        wearPublisher.publishIfNeeded()
        // Also runs on every resume, so the first resume after onCreate reschedules a second time.
        lifecycleScope.launch { reminderScheduler.rescheduleAll() }
    }

    private fun requestNotificationPermissionIfNeeded() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33; on older versions nothing
        // is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        if (
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    /**
     * A missing or zero scheduled time yields null. With a time of 1000 and ids [7], medicineId is
     * 7. With ids [3, 5], or no ids at all, medicineId is null while the launch is still kept.
     */
    private fun pendingDoseLaunch(intent: Intent?): PendingDoseLaunch? {
        val scheduledAt = intent?.getLongExtra(ReminderScheduler.EXTRA_SCHEDULED_AT, 0L) ?: 0L
        if (scheduledAt <= 0L) return null
        val ids = intent?.getIntArrayExtra(ReminderScheduler.EXTRA_MEDICINE_IDS) ?: intArrayOf()
        return PendingDoseLaunch(
            scheduledAtMillis = scheduledAt,
            medicineId = ids.singleOrNull(),
        )
    }

}
