/*
 * Runs the repository against an in-memory Room database and the real preference store. One test
 * checks that taking a dose moves stock exactly once and that clearing the dose undoes it. The
 * other checks that deleting profiles removes their medicines and dose records, while profile 1
 * and its data survive.
 */
package com.brarovo.pillbox.data

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.brarovo.pillbox.data.db.PillboxDatabase
import com.brarovo.pillbox.data.prefs.AppPreferencesStore
import com.brarovo.pillbox.data.repo.PillboxRepository
import com.brarovo.pillbox.domain.CareProfile
import com.brarovo.pillbox.domain.DoseRecord
import com.brarovo.pillbox.domain.DoseRecordStatus
import com.brarovo.pillbox.domain.Medicine
import com.brarovo.pillbox.domain.TakenDoseOutcome
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PillboxRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    /**
     * JUnit builds a new instance per test, so each test gets its own empty in-memory database,
     * which close() shuts afterwards.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, PillboxDatabase::class.java).build()
    private val prefs = AppPreferencesStore(context)
    private val repo = PillboxRepository(
        db, db.careProfileDao(), db.medicineDao(), db.doseRecordDao(), prefs, DataChangeSignal(),
    )
    /**
     * A fixed scheduled time, used as the dose slot in both tests.
     */
    private val at = 1_700_000_000_000L

    @After fun close() = db.close()

    @Test fun takenDoseDecrementsStockOnceAndClearingRestoresIt() = runBlocking {
        repo.ensureDefaultProfile()
        val med = repo.saveMedicine(Medicine(name = "Aspirin", quantityPerDose = 2, quantityInStock = 8))
        val record = DoseRecord(medicineId = med.id, scheduledAtMillis = at, status = DoseRecordStatus.taken)

        // Stock 8 minus 2 per dose leaves 6.
        val taken = repo.saveTakenDose(record, decrementInventory = true)
        assertTrue(taken.didDecrementStock)
        assertEquals(6, repo.medicine(med.id)?.quantityInStock)
        assertTrue(taken.isLowStock) // 6 left at 2 per dose is three doses
        // Taking the same slot again changes nothing.
        assertEquals(TakenDoseOutcome.Unchanged, repo.saveTakenDose(record, decrementInventory = true))
        assertEquals(6, repo.medicine(med.id)?.quantityInStock)

        // Clearing the slot with restoreInventory puts the 2 back (6 to 8) and deletes the record
        // itself.
        val cleared = repo.clearTakenDose(med.id, at, restoreInventory = true)
        assertTrue(cleared.didClear && cleared.didRestoreStock)
        assertEquals(8, repo.medicine(med.id)?.quantityInStock)
        assertNull(repo.doseRecord(med.id, at))
    }

    @Test fun deletingProfileCascadesAndProfileOneStays() = runBlocking {
        repo.ensureDefaultProfile()
        val other = repo.saveProfile(CareProfile(name = "Mum"))
        val kept = repo.saveMedicine(Medicine(name = "Kept", profileId = 1))
        val gone = repo.saveMedicine(Medicine(name = "Gone", profileId = other.id))
        repo.saveDoseRecord(DoseRecord(medicineId = kept.id, scheduledAtMillis = at, status = DoseRecordStatus.taken))
        repo.saveDoseRecord(DoseRecord(medicineId = gone.id, scheduledAtMillis = at, status = DoseRecordStatus.taken))
        // The active profile points at the one about to be deleted, so the last assertion shows it
        // falls back to 1.
        prefs.setActiveProfileId(other.id)

        repo.deleteProfile(other.id)
        // Deleting profile 1 is expected to leave it in place, so only the default profile, its
        // medicine and its dose record remain.
        repo.deleteProfile(1)

        assertEquals(listOf(1), repo.fetchProfiles().map { it.id })
        assertEquals(listOf(kept.id), repo.fetchAllMedicines().map { it.id })
        assertEquals(listOf(kept.id), repo.fetchAllDoseRecords().map { it.medicineId })
        assertNotNull(repo.doseRecord(kept.id, at))
        assertEquals(1, prefs.activeProfileId.first())
    }
}
