/*
 * Builds a full backup snapshot from the repository and preferences, encodes it, and writes it
 * through the Drive app-data client, or reads one back and replaces all local data. Callers get
 * either a timestamp or a typed CloudBackupException. Background backups run on the service's own
 * IO scope and are triggered by data-change signals after a debounce, or at launch once a day.
 * These quiet runs share a mutex so they never overlap. Failures that need the user to act surface
 * as intents on authRecoveryRequests.
 */
package com.brarovo.pillbox.cloud

import android.content.Intent
import com.brarovo.pillbox.data.DataChangeSignal
import com.brarovo.pillbox.data.prefs.AppPreferencesStore
import com.brarovo.pillbox.data.repo.PillboxRepository
import com.brarovo.pillbox.reminders.ReminderScheduler
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

@Singleton
class CloudBackupService @Inject constructor(
    private val drive: DriveAppDataClient,
    private val repository: PillboxRepository,
    private val prefs: AppPreferencesStore,
    private val dataChange: DataChangeSignal,
    private val reminderScheduler: ReminderScheduler,
) {
    /**
     * SupervisorJob keeps the scope alive when one launched backup or collector fails.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Holds only the latest pending debounced backup; it is replaced under a lock on this
     * instance.
     */
    private var debounceJob: Job? = null
    /**
     * Used with tryLock, so a quiet backup that finds another running is skipped rather than
     * queued.
     */
    private val backupMutex = Mutex()
    private var monitoringStarted = false

    /**
     * The buffer of one lets tryEmit hand an intent to a slow collector without suspending. With
     * no replay, an intent emitted while nobody collects is dropped.
     */
    private val _authRecoveryRequests = MutableSharedFlow<Intent>(extraBufferCapacity = 1)
    val authRecoveryRequests: SharedFlow<Intent> = _authRecoveryRequests.asSharedFlow()

    fun availability(): CloudAvailability = drive.availability()

    /**
     * Reads and decodes the whole backup just for its timestamp. Returns null if the cloud is
     * unavailable, no file exists, the read fails, or decoding fails.
     */
    suspend fun lastBackupDateMillis(): Long? {
        if (availability() != CloudAvailability.available) return null
        val bytes = try {
            drive.readBackupBytes()
        } catch (e: Exception) {
            null
        } ?: return null
        return try {
            BackupSnapshotCodec.decode(String(bytes, Charsets.UTF_8)).exportedAtMillis
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns the export time stamped into the snapshot.
     */
    suspend fun backup(): Long {
        when (availability()) {
            CloudAvailability.noAccount -> throw CloudBackupException.NoAccount()
            CloudAvailability.unavailable -> throw CloudBackupException.Unavailable()
            CloudAvailability.available -> Unit
        }
        val now = System.currentTimeMillis()
        val snapshot = BackupSnapshot(
            version = BackupSnapshot.CURRENT_VERSION,
            exportedAtMillis = now,
            profiles = repository.fetchProfiles(),
            medicines = repository.fetchAllMedicines(),
            doseRecords = repository.fetchAllDoseRecords(),
            activeProfileId = prefs.activeProfileId.first(),
        )
        val encoded = try {
            BackupSnapshotCodec.encode(snapshot)
        } catch (e: Exception) {
            throw CloudBackupException.EncodingFailed()
        }
        try {
            drive.writeBackupBytes(encoded.toByteArray(Charsets.UTF_8))
        } catch (e: CloudBackupException) {
            throw e
        } catch (e: Exception) {
            // An IOException with message "timeout" yields "IOException: timeout". A null message
            // yields just "IOException". The result is capped at 240 characters.
            throw CloudBackupException.WriteFailed(
                "${e.javaClass.simpleName}${e.message?.let { ": $it" }.orEmpty()}".take(240),
            )
        }
        return now
    }

    suspend fun restore(): Long {
        when (availability()) {
            CloudAvailability.noAccount -> throw CloudBackupException.NoAccount()
            CloudAvailability.unavailable -> throw CloudBackupException.Unavailable()
            CloudAvailability.available -> Unit
        }
        val bytes = try {
            // A missing file becomes NoBackupFound, which the next catch rethrows unchanged.
            drive.readBackupBytes() ?: throw CloudBackupException.NoBackupFound()
        } catch (e: CloudBackupException) {
            throw e
        } catch (e: Exception) {
            throw CloudBackupException.ReadFailed(
                "${e.javaClass.simpleName}${e.message?.let { ": $it" }.orEmpty()}".take(240),
            )
        }
        val snapshot = try {
            BackupSnapshotCodec.decode(String(bytes, Charsets.UTF_8))
        } catch (e: Exception) {
            throw CloudBackupException.DecodingFailed()
        }

        repository.replaceAllData(
            profiles = snapshot.profiles,
            medicines = snapshot.medicines,
            doseRecords = snapshot.doseRecords,
        )
        // An id of zero or below leaves the current active-profile preference untouched.
        if (snapshot.activeProfileId > 0) {
            prefs.setActiveProfileId(snapshot.activeProfileId)
        }
        // Runs after replaceAllData so reminders are rebuilt from the restored medicines.
        reminderScheduler.rescheduleAll()
        // Returns when the backup was made, not when it was restored.
        return snapshot.exportedAtMillis
    }

    fun startAutoBackupMonitoring() {
        // Guards against a second collector, which would schedule every change twice.
        if (monitoringStarted) return
        monitoringStarted = true
        scope.launch {
            dataChange.changes.collect {
                scheduleDebouncedBackup()
            }
        }
    }

    /**
     * Each call cancels the pending job and restarts the 30-second wait. Changes at 0s and 20s
     * therefore produce one backup at about 50s. The auto-backup setting is checked when the call
     * is made.
     */
    fun scheduleDebouncedBackup() {
        scope.launch {
            if (!prefs.autoBackupEnabled.first()) return@launch
            synchronized(this@CloudBackupService) {
                debounceJob?.cancel()
                debounceJob = scope.launch {
                    delay(DEBOUNCE_MS)
                    runQuietBackup()
                }
            }
        }
    }

    /**
     * Rolling 24-hour launch backup. Skipped when a recent backup exists.
     */
    suspend fun performLaunchBackupIfNeeded() {
        if (!prefs.autoBackupEnabled.first()) return
        if (availability() != CloudAvailability.available) return
        val last = lastBackupDateMillis()
        // No readable backup means back up now. With a 23-hour-old backup it skips; with a
        // 25-hour-old one it backs up.
        if (last != null && System.currentTimeMillis() - last < LAUNCH_MIN_INTERVAL_MS) return
        runQuietBackup()
    }

    private suspend fun runQuietBackup() {
        // unlock in finally is only reached after tryLock succeeded.
        if (!backupMutex.tryLock()) return
        try {
            backup()
        } catch (e: CloudBackupException.NeedsUserRecovery) {
            _authRecoveryRequests.tryEmit(e.intent)
        } catch (_: Exception) {
            // Best-effort background backup.
        } finally {
            backupMutex.unlock()
        }
    }

    companion object {
        internal val DEBOUNCE_MS: Long = TimeUnit.SECONDS.toMillis(30)
        private val LAUNCH_MIN_INTERVAL_MS: Long = TimeUnit.HOURS.toMillis(24)
    }
}
