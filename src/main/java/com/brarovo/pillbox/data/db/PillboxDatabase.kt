/*
 * Room database holding the medicine, dose-record and care-profile tables at schema version 3. It
 * exposes one DAO for each table and exports its schema.
 */
package com.brarovo.pillbox.data.db

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [MedicineEntity::class, DoseRecordEntity::class, CareProfileEntity::class],
    version = 3,
    exportSchema = true,
)
abstract class PillboxDatabase : RoomDatabase() {
    abstract fun medicineDao(): MedicineDao
    abstract fun doseRecordDao(): DoseRecordDao
    abstract fun careProfileDao(): CareProfileDao
}
