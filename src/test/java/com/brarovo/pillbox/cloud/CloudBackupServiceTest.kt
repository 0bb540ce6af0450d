package com.brarovo.pillbox.cloud

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.brarovo.pillbox.analytics.FirebaseAnalyticsService
import com.brarovo.pillbox.data.DataChangeSignal
import com.brarovo.pillbox.data.db.PillboxDatabase
import com.brarovo.pillbox.data.prefs.AppPreferencesStore
import com.brarovo.pillbox.data.repo.PillboxRepository
import com.brarovo.pillbox.domain.CareProfile
import com.brarovo.pillbox.domain.Medicine
import com.brarovo.pillbox.reminders.ReminderScheduler
import com.brarovo.pillbox.stubs.cloud.DriveServerStandIn
import com.brarovo.pillbox.stubs.cloud.ShadowGoogleSignIn
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CloudBackupServiceTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val db = Room.inMemoryDatabaseBuilder(context, PillboxDatabase::class.java).build()
    private val prefs = AppPreferencesStore(context)
    private val repo = PillboxRepository(db, db.careProfileDao(), db.medicineDao(), db.doseRecordDao(), prefs, DataChangeSignal())
    private val drive = DriveAppDataClient(context)
    private val service = CloudBackupService(
        drive, repo, prefs, DataChangeSignal(), ReminderScheduler(context, repo, prefs, FirebaseAnalyticsService(context, prefs)),
    )
    private val server = DriveServerStandIn().install()

    @Before fun signIn() {
        ShadowGoogleSignIn.signedInAccount = ShadowGoogleSignIn.account("ana@example.com", DriveAppDataClient.DRIVE_APPDATA_SCOPE)
    }

    @After fun close() {
        server.close()
        db.close()
        ShadowGoogleSignIn.reset()
    }

    @Test fun restoreReplacesAllDataWithTheBackupAndWithoutOneIsNoBackupFound() = runBlocking {
        assertTrue(runCatching { service.restore() }.exceptionOrNull() is CloudBackupException.NoBackupFound)

        repo.ensureDefaultProfile()
        val anna = repo.saveProfile(CareProfile(name = "Anna"))
        repo.saveMedicine(Medicine(name = "Aspirin", profileId = anna.id))
        prefs.setActiveProfileId(anna.id)
        val backedUpAt = service.backup()
        assertEquals(BackupSnapshot.FILE_NAME, server.files.values.single().name)

        repo.saveMedicine(Medicine(name = "Ibuprofen"))
        prefs.setActiveProfileId(1)
        // The restore answers the backup's own time, which the file keeps to the second.
        assertEquals(backedUpAt / 1000 * 1000, service.restore())
        assertEquals(listOf("Aspirin"), repo.fetchAllMedicines().map { it.name })
        assertEquals(setOf("Personal", "Anna"), repo.fetchProfiles().map { it.name }.toSet())
        assertEquals(anna.id, prefs.activeProfileId.first())

        // A later backup rewrites the same file.
        service.backup()
        assertEquals(1, server.files.size)
    }

    @Test fun launchBackupRunsOnlyWhenTheLastIsOver24HoursOld() = runBlocking {
        suspend fun storeBackupAged(hours: Long) = drive.writeBackupBytes(
            BackupSnapshotCodec.encode(
                BackupSnapshot(1, System.currentTimeMillis() - hours * 3_600_000, emptyList(), emptyList(), emptyList(), 1),
            ).toByteArray(),
        )
        prefs.setAutoBackupEnabled(true)
        storeBackupAged(20)
        val recent = service.lastBackupDateMillis()
        service.performLaunchBackupIfNeeded()
        assertEquals(recent, service.lastBackupDateMillis())

        storeBackupAged(25)
        service.performLaunchBackupIfNeeded()
        assertTrue(System.currentTimeMillis() - service.lastBackupDateMillis()!! < 60_000)
    }
}
