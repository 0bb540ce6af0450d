/*
 * Room data access for care profiles: a live Flow and one-shot list in creation order, lookup by
 * id, a count, insert-or-replace, and deletes.
 */
package com.brarovo.pillbox.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface CareProfileDao {
    /**
     * Profiles created at the same millisecond are ordered by name, so the order stays stable;
     * Room re-emits whenever the table changes.
     */
    @Query("SELECT * FROM care_profiles ORDER BY createdAtMillis ASC, name ASC")
    fun observeAll(): Flow<List<CareProfileEntity>>

    @Query("SELECT * FROM care_profiles ORDER BY createdAtMillis ASC, name ASC")
    suspend fun getAll(): List<CareProfileEntity>

    @Query("SELECT * FROM care_profiles WHERE id = :id")
    suspend fun getById(id: Int): CareProfileEntity?

    @Query("SELECT COUNT(*) FROM care_profiles")
    suspend fun count(): Int

    /**
     * REPLACE deletes a row with the same id before inserting; id 0 lets Room generate one, and
     * the new rowid is returned.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(profile: CareProfileEntity): Long

    @Query("DELETE FROM care_profiles WHERE id = :id")
    suspend fun delete(id: Int)

    @Query("DELETE FROM care_profiles")
    suspend fun deleteAll()
}
