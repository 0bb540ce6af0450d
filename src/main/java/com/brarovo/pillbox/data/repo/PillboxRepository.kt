package com.brarovo.pillbox.data.repo

import androidx.room.withTransaction
import com.brarovo.pillbox.data.DataChangeSignal
import com.brarovo.pillbox.data.db.CareProfileDao
import com.brarovo.pillbox.data.db.CareProfileEntity
import com.brarovo.pillbox.data.db.DoseRecordDao
import com.brarovo.pillbox.data.db.DoseRecordEntity
import com.brarovo.pillbox.data.db.MedicineDao
import com.brarovo.pillbox.data.db.MedicineEntity
import com.brarovo.pillbox.data.db.PillboxDatabase
import com.brarovo.pillbox.data.prefs.AppPreferencesStore
import com.brarovo.pillbox.domain.CareProfile
import com.brarovo.pillbox.domain.ClearedTakenDoseOutcome
import com.brarovo.pillbox.domain.DoseRecord
import com.brarovo.pillbox.domain.DoseRecordStatus
import com.brarovo.pillbox.domain.DoseSchedule
import com.brarovo.pillbox.domain.Medicine
import com.brarovo.pillbox.domain.MedicineStock
import com.brarovo.pillbox.domain.TakenDoseOutcome
import java.util.Calendar
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

@Singleton
class PillboxRepository @Inject constructor(
    private val db: PillboxDatabase,
    private val profiles: CareProfileDao,
    private val medicines: MedicineDao,
    private val doseRecords: DoseRecordDao,
    private val prefs: AppPreferencesStore,
    private val dataChange: DataChangeSignal,
) {
    /**
     * Upstream is collected once per downstream collector; each emitted entity list becomes a
     * same-order list of domain objects. Empty stays empty.
     */
    fun observeProfiles(): Flow<List<CareProfile>> = profiles.observeAll().map { list ->
        list.map { it.toDomain() }
    }

    /**
     * Returns profile 1 when it exists. It inserts profile 1 only when the table is empty, so if
     * other profiles exist but id 1 is missing, the result is an unsaved in-memory CareProfile
     * that the database does not hold.
     */
    suspend fun ensureDefaultProfile(): CareProfile {
        val existing = profiles.getById(1)
        if (existing != null) return existing.toDomain()
        if (profiles.count() == 0) {
            profiles.upsert(CareProfileEntity(id = 1, name = CareProfile.DEFAULT_STORED_NAME, System.currentTimeMillis()))
        }
        return profiles.getById(1)?.toDomain() ?: CareProfile(id = 1, name = CareProfile.DEFAULT_STORED_NAME)
    }

    fun observeMedicines(profileId: Int): Flow<List<Medicine>> =
        medicines.observeByProfile(profileId).map { it.map { e -> e.toDomain() } }

    suspend fun fetchMedicines(profileId: Int): List<Medicine> =
        medicines.getByProfile(profileId).map { it.toDomain() }

    suspend fun fetchAllMedicines(): List<Medicine> =
        medicines.getAll().map { it.toDomain() }

    suspend fun medicine(id: Int): Medicine? = medicines.getById(id)?.toDomain()

    suspend fun saveMedicine(medicine: Medicine): Medicine {
        // Times and weekdays go through the Medicine normalizers before storage, so the stored and
        // returned medicine use the same normalized lists.
        val normalized = medicine.copy(
            intakeTimesMinutes = Medicine.normalizedTimes(medicine.intakeTimesMinutes),
            weekdays = Medicine.normalizedWeekdays(medicine.weekdays),
        )
        // A nonzero id is upserted in place. Re-reading the row returns the stored form, and the
        // in-memory copy is only a fallback when the read finds nothing.
        return if (normalized.id != 0) {
            medicines.upsert(MedicineEntity.from(normalized))
            medicines.getById(normalized.id)?.toDomain() ?: normalized
        } else {
            // Id 0 lets Room generate the key. The Long that upsert returns is used as the new id
            // for both the re-read and the fallback copy.
            val newId = medicines.upsert(MedicineEntity.from(normalized).copy(id = 0))
            medicines.getById(newId.toInt())?.toDomain()
                ?: normalized.copy(id = newId.toInt())
        }.also { dataChange.notifyDataChanged() }
    }

    /**
     * Dose records go first, so no record is left pointing at the removed medicine id.
     */
    suspend fun deleteMedicine(id: Int) {
        doseRecords.deleteByMedicine(id)
        medicines.delete(id)
        dataChange.notifyDataChanged()
    }

    suspend fun fetchProfiles(): List<CareProfile> =
        profiles.getAll().map { it.toDomain() }

    suspend fun saveProfile(profile: CareProfile): CareProfile =
        if (profile.id != 0) {
            profiles.upsert(CareProfileEntity.from(profile))
            profiles.getById(profile.id)?.toDomain() ?: profile
        } else {
            val id = profiles.upsert(CareProfileEntity.from(profile).copy(id = 0))
            profiles.getById(id.toInt())?.toDomain() ?: profile.copy(id = id.toInt())
        }.also { dataChange.notifyDataChanged() }

    suspend fun deleteProfile(id: Int) {
        // The default profile cannot be deleted. This return skips every deletion and the change
        // notification.
        if (id == 1) return
        doseRecords.deleteByProfile(id)
        medicines.deleteByProfile(id)
        profiles.delete(id)
        // Fall back to the default profile when the deleted one was active.
        if (prefs.activeProfileId.first() == id) {
            prefs.setActiveProfileId(1)
        }
        dataChange.notifyDataChanged()
    }

    suspend fun replaceAllData(
        profiles: List<CareProfile>,
        medicines: List<Medicine>,
        doseRecords: List<DoseRecord>,
    ) {
        // All deletes and inserts run in one Room transaction, so an exception in any upsert rolls
        // back the whole replace and leaves the previous data in place.
        db.withTransaction {
            this.doseRecords.deleteAll()
            this.medicines.deleteAll()
            this.profiles.deleteAll()
            // Ids of zero or below become 0 so Room assigns fresh keys. For example, id -3 is
            // stored under a new generated id, while id 5 keeps 5.
            profiles.forEach { this.profiles.upsert(CareProfileEntity.from(it.copy(id = if (it.id > 0) it.id else 0))) }
            // This guarantees the default profile exists after an import that did not include id
            // 1.
            if (this.profiles.getById(1) == null) {
                this.profiles.upsert(CareProfileEntity(id = 1, name = CareProfile.DEFAULT_STORED_NAME, System.currentTimeMillis()))
            }
            // Medicines with profileId 0 are attached to profile 1. Dose records keep the
            // medicineId they came with.
            medicines.forEach { this.medicines.upsert(MedicineEntity.from(it.copy(id = if (it.id > 0) it.id else 0, profileId = if (it.profileId == 0) 1 else it.profileId))) }
            doseRecords.forEach { this.doseRecords.upsert(DoseRecordEntity.from(it.copy(id = if (it.id > 0) it.id else 0))) }
        }
        // The notification fires only after the transaction has completed.
        dataChange.notifyDataChanged()
    }

    suspend fun fetchDoseRecords(fromMillis: Long, toMillis: Long): List<DoseRecord> =
        doseRecords.getInRange(fromMillis, toMillis).map { it.toDomain() }

    suspend fun fetchAllDoseRecords(): List<DoseRecord> =
        doseRecords.getAll().map { it.toDomain() }

    fun observeDoseRecords(fromMillis: Long, toMillis: Long): Flow<List<DoseRecord>> =
        doseRecords.observeInRange(fromMillis, toMillis).map { it.map { e -> e.toDomain() } }

    /**
     * The search centre is the normalized minute value times 1000, and the DAO range query spans
     * 60,000 ms either side of it. Candidates are then filtered by medicine id and by an equal
     * DoseSchedule.recordKey, so only a record with the same key is returned; otherwise the result
     * is null.
     */
    suspend fun doseRecord(medicineId: Int, scheduledAtMillis: Long): DoseRecord? {
        val key = DoseSchedule.recordKey(medicineId, scheduledAtMillis)
        val minute = DoseSchedule.normalizedMinuteTimestamp(scheduledAtMillis) * 1000
        return doseRecords.getInRange(minute - 60_000, minute + 60_000)
            .map { it.toDomain() }
            .find { it.medicineId == medicineId && DoseSchedule.recordKey(it.medicineId, it.scheduledAtMillis) == key }
    }

    /**
     * When the caller passes id 0 and a matching record exists, that record's id is adopted, so
     * the upsert replaces it instead of inserting a duplicate. A nonzero id from the caller is
     * kept unchanged. No change notification is sent here.
     */
    suspend fun saveDoseRecord(record: DoseRecord) {
        val existing = doseRecord(record.medicineId, record.scheduledAtMillis)
        val merged = if (existing != null && record.id == 0) record.copy(id = existing.id) else record
        doseRecords.upsert(DoseRecordEntity.from(merged))
    }

    suspend fun saveTakenDose(record: DoseRecord, decrementInventory: Boolean): TakenDoseOutcome {
        // Truncating to the minute keeps the stored time aligned with the lookups that later find
        // this record.
        val scheduledAt = DoseTimeNormalize.normalize(record.scheduledAtMillis)
        val normalized = record.copy(
            scheduledAtMillis = scheduledAt,
            status = DoseRecordStatus.taken,
            snoozeUntilMillis = null,
        )
        val existing = doseRecord(normalized.medicineId, scheduledAt)
        // A dose that is already taken returns Unchanged without writing or notifying, so repeated
        // taps never decrement stock twice.
        if (existing?.status == DoseRecordStatus.taken) {
            return TakenDoseOutcome.Unchanged
        }
        saveDoseRecord(if (existing != null) normalized.copy(id = existing.id) else normalized)
        // The taken record is already saved at this point, so every early return below still
        // notifies.
        if (!decrementInventory) {
            dataChange.notifyDataChanged()
            return TakenDoseOutcome(didDecrementStock = false, updatedMedicine = null, isLowStock = false)
        }
        val medicine = medicines.getById(normalized.medicineId)?.toDomain()
            ?: run {
                dataChange.notifyDataChanged()
                return TakenDoseOutcome(didDecrementStock = false, updatedMedicine = null, isLowStock = false)
            }
        // A null result from MedicineStock.decremented leaves the stock untouched and reports
        // didDecrementStock false.
        val nextStock = MedicineStock.decremented(medicine.quantityInStock, medicine.quantityPerDose)
            ?: run {
                dataChange.notifyDataChanged()
                return TakenDoseOutcome(didDecrementStock = false, updatedMedicine = null, isLowStock = false)
            }
        val updated = medicine.copy(quantityInStock = nextStock)
        medicines.update(MedicineEntity.from(updated))
        // The low-stock check uses the stock after the decrement.
        val low = MedicineStock.isLow(nextStock, medicine.quantityPerDose)
        dataChange.notifyDataChanged()
        return TakenDoseOutcome(didDecrementStock = true, updatedMedicine = updated, isLowStock = low)
    }

    suspend fun clearTakenDose(medicineId: Int, scheduledAtMillis: Long, restoreInventory: Boolean): ClearedTakenDoseOutcome {
        val existing = doseRecord(medicineId, scheduledAtMillis)
            ?: return ClearedTakenDoseOutcome.Unchanged
        // Records that are not taken (snoozed or missed) are simply removed, and stock is never
        // restored for them.
        if (existing.status != DoseRecordStatus.taken) {
            doseRecords.delete(existing.id)
            dataChange.notifyDataChanged()
            return ClearedTakenDoseOutcome(didClear = true, didRestoreStock = false, updatedMedicine = null)
        }
        // The taken record is deleted before any stock work, so each later outcome reports
        // didClear true even when no restore happens.
        doseRecords.delete(existing.id)
        if (!restoreInventory) {
            dataChange.notifyDataChanged()
            return ClearedTakenDoseOutcome(didClear = true, didRestoreStock = false, updatedMedicine = null)
        }
        val medicine = medicines.getById(medicineId)?.toDomain()
            ?: run {
                dataChange.notifyDataChanged()
                return ClearedTakenDoseOutcome(didClear = true, didRestoreStock = false, updatedMedicine = null)
            }
        // A null result from MedicineStock.incremented skips the stock update but keeps the
        // cleared record cleared.
        val nextStock = MedicineStock.incremented(medicine.quantityInStock, medicine.quantityPerDose)
            ?: run {
                dataChange.notifyDataChanged()
                return ClearedTakenDoseOutcome(didClear = true, didRestoreStock = false, updatedMedicine = null)
            }
        val updated = medicine.copy(quantityInStock = nextStock)
        medicines.update(MedicineEntity.from(updated))
        dataChange.notifyDataChanged()
        return ClearedTakenDoseOutcome(didClear = true, didRestoreStock = true, updatedMedicine = updated)
    }

    /**
     * The lookup uses the raw time, while the stored time is minute-truncated. Whatever status the
     * existing record had is replaced with snoozed.
     */
    suspend fun saveSnoozedDose(medicineId: Int, scheduledAtMillis: Long, snoozedUntilMillis: Long) {
        val existing = doseRecord(medicineId, scheduledAtMillis)
        saveDoseRecord(
            DoseRecord(
                id = existing?.id ?: 0,
                medicineId = medicineId,
                scheduledAtMillis = DoseTimeNormalize.normalize(scheduledAtMillis),
                status = DoseRecordStatus.snoozed,
                snoozeUntilMillis = snoozedUntilMillis,
            ),
        )
        dataChange.notifyDataChanged()
    }

    /**
     * This overwrites any existing status with missed and clears the snooze time.
     */
    suspend fun saveMissedDose(medicineId: Int, scheduledAtMillis: Long) {
        val existing = doseRecord(medicineId, scheduledAtMillis)
        saveDoseRecord(
            DoseRecord(
                id = existing?.id ?: 0,
                medicineId = medicineId,
                scheduledAtMillis = DoseTimeNormalize.normalize(scheduledAtMillis),
                status = DoseRecordStatus.missed,
                snoozeUntilMillis = null,
            ),
        )
        dataChange.notifyDataChanged()
    }
}

object DoseTimeNormalize {
    /** Drops the seconds and milliseconds from [millis]. */
    fun normalize(millis: Long, calendar: Calendar = Calendar.getInstance()): Long {
        // The calendar works in its own time zone, and only seconds and milliseconds are zeroed.
        // For example, 08:15:42.123 becomes 08:15:00.000. A caller-supplied calendar is mutated by
        // this call.
        calendar.timeInMillis = millis
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }
}
