package com.brarovo.pillbox.cloud

import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.brarovo.pillbox.MainActivity
import com.brarovo.pillbox.R
import com.brarovo.pillbox.data.prefs.AppPreferencesStore
import com.brarovo.pillbox.stubs.cloud.DriveServerStandIn
import com.brarovo.pillbox.stubs.cloud.ShadowGoogleAuthUtil
import com.brarovo.pillbox.stubs.cloud.ShadowGoogleSignIn
import com.brarovo.pillbox.ui.settings.PendingCloudAction
import com.brarovo.pillbox.ui.settings.SettingsViewModel
import com.google.android.gms.auth.api.signin.GoogleSignIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Settings screen's Google Drive section, through its SettingsViewModel in MainActivity. */
@RunWith(RobolectricTestRunner::class)
class CloudBackupSettingsTest {
    private val server = DriveServerStandIn()
    private val onboarded = object : ExternalResource() {
        override fun before() = runBlocking {
            server.install()
            AppPreferencesStore(ApplicationProvider.getApplicationContext()).setDidCompleteOnboarding(true)
        }

        override fun after() {
            server.close()
            ShadowGoogleSignIn.reset()
            ShadowGoogleAuthUtil.reset()
        }
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule val rules: RuleChain = RuleChain.outerRule(onboarded).around(compose)

    private val account = ShadowGoogleSignIn.account("ana@example.com", DriveAppDataClient.DRIVE_APPDATA_SCOPE)
    private val model get() = ViewModelProvider(compose.activity)[SettingsViewModel::class.java]

    @Test fun signInThenBackUpNowAndRestore() {
        val model = model
        assertEquals(CloudAvailability.noAccount, model.cloudAvailability.value)
        ShadowGoogleSignIn.deviceAccount = account
        // What the Settings screen does with the sign-in screen's result.
        assertTrue(model.hasDrivePermission(GoogleSignIn.getSignedInAccountFromIntent(Intent()).result))
        model.onDriveSignedIn()
        compose.waitUntil(5_000) { model.cloudAvailability.value == CloudAvailability.available }

        model.runBackup()
        repeat(20) { Thread.sleep(100); compose.waitForIdle() }; println("DBG alert=${model.cloudAlert.value} msg=${model.cloudAlertMessage.value} avail=${model.cloudAvailability.value} busy=${model.isCloudBusy.value} rec=${model.driveAuthRecoveryIntent.value} files=${server.files.size} prop=${System.getProperty("pillbox.drive.baseUrl")}")
        runBlocking { val r = runCatching { DriveAppDataClient(compose.activity).readBackupBytes() }; println("DBG2 " + r.exceptionOrNull() + " " + r.getOrNull()?.let { runCatching { BackupSnapshotCodec.decode(String(it)) } }) }
        compose.waitUntil(5_000) { model.cloudAlert.value == R.string.settings_drive_backup_success && model.lastBackupMillis.value != null }
        assertEquals(BackupSnapshot.FILE_NAME, server.files.values.single().name)

        model.runRestore()
        compose.waitUntil(5_000) { model.cloudAlert.value == R.string.settings_drive_restore_success }
    }

    @Test fun backupNeedingConsentHandsTheConsentScreenToSettings() {
        ShadowGoogleSignIn.signedInAccount = account
        ShadowGoogleAuthUtil.consentNeeded = true
        val model = model
        model.runBackup()
        repeat(20) { Thread.sleep(100); compose.waitForIdle() }; println("DBG alert=${model.cloudAlert.value} msg=${model.cloudAlertMessage.value} avail=${model.cloudAvailability.value} busy=${model.isCloudBusy.value} rec=${model.driveAuthRecoveryIntent.value} files=${server.files.size} prop=${System.getProperty("pillbox.drive.baseUrl")}")
        compose.waitUntil(5_000) { model.driveAuthRecoveryIntent.value != null }
        assertEquals(ShadowGoogleAuthUtil.CONSENT_ACTION, model.consumeDriveAuthRecoveryIntent()?.action)
        assertEquals(PendingCloudAction.Backup, model.consumeDriveAuthRecoveryAction())
        assertTrue(server.files.isEmpty())
    }
}
