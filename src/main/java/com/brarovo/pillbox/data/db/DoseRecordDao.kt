/*
 * Room data access for dose records, each tied to a medicine and a scheduled time: range reads,
 * exact-slot lookup, insert-or-replace, and deletes by id, medicine, profile or all.
 */
package com.brarovo.pillbox.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface DoseRecordDao {
    /**
     * BETWEEN includes both bounds, so a dose scheduled exactly at toMillis is included; no ORDER
     * BY is given, so row order is unspecified.
     */
    @Query("SELECT * FROM dose_records WHERE scheduledAtMillis BETWEEN :fromMillis AND :toMillis")
    fun observeInRange(fromMillis: Long, toMillis: Long): Flow<List<DoseRecordEntity>>

    /**
     * Looks up the record for one medicine's scheduled slot; LIMIT 1 returns a single row even if
     * several share that slot.
     */
    @Query("SELECT * FROM dose_records WHERE medicineId = :medicineId AND scheduledAtMillis = :scheduledAtMillis LIMIT 1")
    suspend fun getExact(medicineId: Int, scheduledAtMillis: Long): DoseRecordEntity?

    @Query("SELECT * FROM dose_records WHERE scheduledAtMillis BETWEEN :fromMillis AND :toMillis")
    suspend fun getInRange(fromMillis: Long, toMillis: Long): List<DoseRecordEntity>

    /**
     * Newest scheduled dose first.
     */
    @Query("SELECT * FROM dose_records ORDER BY scheduledAtMillis DESC")
    suspend fun getAll(): List<DoseRecordEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(record: DoseRecordEntity): Long

    @Query("DELETE FROM dose_records WHERE id = :id")
    suspend fun delete(id: Int)

    @Query("DELETE FROM dose_records WHERE medicineId = :medicineId")
    suspend fun deleteByMedicine(medicineId: Int)

    /**
     * Resolves medicines through the medicines table, so it must run before
     * MedicineDao.deleteByProfile, or the subquery finds no ids and the records remain.
     */
    @Query("DELETE FROM dose_records WHERE medicineId IN (SELECT id FROM medicines WHERE profileId = :profileId)")
    suspend fun deleteByProfile(profileId: Int)

    @Query("DELETE FROM dose_records")
    suspend fun deleteAll()
}
