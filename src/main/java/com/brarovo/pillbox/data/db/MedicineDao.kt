/*
 * Room data access for medicines grouped by profileId: a live per-profile Flow, one-shot reads in
 * id order, insert-or-replace, plain update, and deletes.
 */
package com.brarovo.pillbox.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface MedicineDao {
    @Query("SELECT * FROM medicines WHERE profileId = :profileId ORDER BY id ASC")
    fun observeByProfile(profileId: Int): Flow<List<MedicineEntity>>

    @Query("SELECT * FROM medicines WHERE profileId = :profileId ORDER BY id ASC")
    suspend fun getByProfile(profileId: Int): List<MedicineEntity>

    @Query("SELECT * FROM medicines WHERE id = :id")
    suspend fun getById(id: Int): MedicineEntity?

    @Query("SELECT * FROM medicines ORDER BY id ASC")
    suspend fun getAll(): List<MedicineEntity>

    /**
     * REPLACE removes a row with the same id before inserting, and the rowid of the inserted row
     * is returned.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(medicine: MedicineEntity): Long

    /**
     * Changes only a row whose primary key already exists; when no row matches, nothing is
     * written.
     */
    @Update
    suspend fun update(medicine: MedicineEntity)

    @Query("DELETE FROM medicines WHERE id = :id")
    suspend fun delete(id: Int)

    /**
     * Dose records of these medicines stay; DoseRecordDao.deleteByProfile clears them, and it must
     * run first, while these rows still exist.
     */
    @Query("DELETE FROM medicines WHERE profileId = :profileId")
    suspend fun deleteByProfile(profileId: Int)

    @Query("DELETE FROM medicines")
    suspend fun deleteAll()
}
