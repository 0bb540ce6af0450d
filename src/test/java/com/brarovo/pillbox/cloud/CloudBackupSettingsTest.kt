package com.brarovo.pillbox.cloud

import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.brarovo.pillbox.MainActivity
import com.brarovo.pillbox.R
import com.brarovo.pillbox.data.prefs.AppPreferencesStore
import com.brarovo.pillbox.host.AppStart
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
        AppStart.awaitState(compose) { model.cloudAvailability.value == CloudAvailability.available }

        model.runBackup()
        AppStart.awaitState(compose) { model.cloudAlert.value == R.string.settings_drive_backup_success && model.lastBackupMillis.value != null }
        assertEquals(BackupSnapshot.FILE_NAME, server.files.values.single().name)

        model.runRestore()
        AppStart.awaitState(compose) { model.cloudAlert.value == R.string.settings_drive_restore_success }
    }

    @Test fun backupNeedingConsentHandsTheConsentScreenToSettings() {
        ShadowGoogleSignIn.signedInAccount = account
        ShadowGoogleAuthUtil.consentNeeded = true
        val model = model
        model.runBackup()
        AppStart.awaitState(compose) { model.driveAuthRecoveryIntent.value != null }
        assertEquals(ShadowGoogleAuthUtil.CONSENT_ACTION, model.consumeDriveAuthRecoveryIntent()?.action)
        assertEquals(PendingCloudAction.Backup, model.consumeDriveAuthRecoveryAction())
        assertTrue(server.files.isEmpty())
    }
}
