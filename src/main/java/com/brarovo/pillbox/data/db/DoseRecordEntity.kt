/*
 * Room row type for dose_records; status is stored as the enum constant's name and mapped back to
 * DoseRecordStatus when converting to DoseRecord.
 */
package com.brarovo.pillbox.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.brarovo.pillbox.domain.DoseRecord
import com.brarovo.pillbox.domain.DoseRecordStatus

@Entity(tableName = "dose_records")
data class DoseRecordEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val medicineId: Int,
    val scheduledAtMillis: Long,
    val status: String,
    val recordedAtMillis: Long,
    val snoozeUntilMillis: Long? = null,
) {
    /**
     * Status text that matches no DoseRecordStatus constant becomes taken instead of throwing, so
     * an unknown value reads as a taken dose.
     */
    fun toDomain(): DoseRecord = DoseRecord(
        id = id,
        medicineId = medicineId,
        scheduledAtMillis = scheduledAtMillis,
        status = DoseRecordStatus.entries.firstOrNull { it.name == status } ?: DoseRecordStatus.taken,
        recordedAtMillis = recordedAtMillis,
        snoozeUntilMillis = snoozeUntilMillis,
    )

    companion object {
        fun from(record: DoseRecord): DoseRecordEntity = DoseRecordEntity(
            id = record.id,
            medicineId = record.medicineId,
            scheduledAtMillis = record.scheduledAtMillis,
            status = record.status.name,
            recordedAtMillis = record.recordedAtMillis,
            snoozeUntilMillis = record.snoozeUntilMillis,
        )
    }
}
