package com.brarovo.pillbox.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.brarovo.pillbox.domain.Medicine
import com.brarovo.pillbox.domain.MedicineForm
import com.brarovo.pillbox.domain.MedicineFrequency
import com.brarovo.pillbox.domain.MedicineLabelColor

/**
 * The profileId index lets queries that filter or join on the profile avoid a full table scan.
 */
@Entity(
    tableName = "medicines",
    indices = [Index("profileId")]
)
/**
 * With autoGenerate, an id of 0 makes Room assign a new key on insert. A nonzero id addresses an
 * existing row.
 */
data class MedicineEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val name: String,
    val quantityPerDose: Int? = null,
    val quantityInStock: Int? = null,
    val dosage: String = "",
    val form: String = MedicineForm.tablet.name,
    val intakeTimesMinutes: String = "540",
    val frequency: String = MedicineFrequency.everyDay.name,
    val weekdays: String = "",
    val courseDurationDays: Int? = null,
    val labelColor: String = MedicineLabelColor.sage.name,
    val isEnabled: Boolean = true,
    val createdAtMillis: Long,
    val scheduleStartDateMillis: Long,
    val scheduleEndDateMillis: Long? = null,
    val profileId: Int = 1,
    val healthKitConceptIdentifier: String? = null
) {
    /**
     * Matches each stored name against the enum entries. An unknown or renamed name falls back to
     * tablet, everyDay or sage instead of throwing. For example, a stored form of "capsuleX" reads
     * back as tablet.
     */
    fun toDomain(): Medicine = Medicine(
        id = id,
        name = name,
        quantityPerDose = quantityPerDose,
        quantityInStock = quantityInStock,
        dosage = dosage,
        form = MedicineForm.entries.firstOrNull { it.name == form } ?: MedicineForm.tablet,
        intakeTimesMinutes = Converters.decodeIntList(intakeTimesMinutes),
        frequency = MedicineFrequency.entries.firstOrNull { it.name == frequency }
            ?: MedicineFrequency.everyDay,
        weekdays = Converters.decodeIntList(weekdays),
        courseDurationDays = courseDurationDays,
        labelColor = MedicineLabelColor.entries.firstOrNull { it.name == labelColor }
            ?: MedicineLabelColor.sage,
        isEnabled = isEnabled,
        createdAtMillis = createdAtMillis,
        scheduleStartDateMillis = scheduleStartDateMillis,
        scheduleEndDateMillis = scheduleEndDateMillis,
        profileId = profileId,
        healthKitConceptIdentifier = healthKitConceptIdentifier
    )

    companion object {
        // Keeps the domain id, so a fresh Medicine with id 0 inserts as a new row. Times and
        // weekdays pass through Medicine's normalizers before encoding, so the stored strings are
        // always in normalized form.
        fun from(medicine: Medicine): MedicineEntity = MedicineEntity(
            id = medicine.id,
            name = medicine.name,
            quantityPerDose = medicine.quantityPerDose,
            quantityInStock = medicine.quantityInStock,
            dosage = medicine.dosage,
            form = medicine.form.name,
            intakeTimesMinutes = Converters.encodeIntList(Medicine.normalizedTimes(medicine.intakeTimesMinutes)),
            frequency = medicine.frequency.name,
            weekdays = Converters.encodeIntList(Medicine.normalizedWeekdays(medicine.weekdays)),
            courseDurationDays = medicine.courseDurationDays,
            labelColor = medicine.labelColor.name,
            isEnabled = medicine.isEnabled,
            createdAtMillis = medicine.createdAtMillis,
            scheduleStartDateMillis = medicine.scheduleStartDateMillis,
            scheduleEndDateMillis = medicine.scheduleEndDateMillis,
            profileId = medicine.profileId,
            healthKitConceptIdentifier = medicine.healthKitConceptIdentifier
        )
    }
}
