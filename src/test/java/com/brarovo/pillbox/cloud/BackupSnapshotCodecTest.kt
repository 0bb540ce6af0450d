package com.brarovo.pillbox.cloud

import com.brarovo.pillbox.domain.CareProfile
import com.brarovo.pillbox.domain.DoseRecord
import com.brarovo.pillbox.domain.DoseRecordStatus
import com.brarovo.pillbox.domain.Medicine
import com.brarovo.pillbox.domain.MedicineForm
import com.brarovo.pillbox.domain.MedicineFrequency
import com.brarovo.pillbox.domain.MedicineLabelColor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackupSnapshotCodecTest {
    private val at = 1_700_000_000_000L

    @Test fun encodeThenDecodeGivesTheSameSnapshot() {
        val snapshot = BackupSnapshot(
            version = BackupSnapshot.CURRENT_VERSION,
            exportedAtMillis = at,
            profiles = listOf(CareProfile(id = 2, name = "Anna", createdAtMillis = at, cloudOwnerName = "ana")),
            medicines = listOf(
                Medicine(
                    id = 5, name = "Amoxicillin", quantityPerDose = 2, quantityInStock = 20, dosage = "250 mg",
                    form = MedicineForm.capsule, intakeTimesMinutes = listOf(480, 1200), frequency = MedicineFrequency.course,
                    courseDurationDays = 7, labelColor = MedicineLabelColor.plum, isEnabled = false, createdAtMillis = at,
                    scheduleStartDateMillis = at + 86_400_000, scheduleEndDateMillis = at + 7 * 86_400_000L, profileId = 2,
                    healthKitConceptIdentifier = "Medication/m1",
                ),
            ),
            doseRecords = listOf(
                DoseRecord(id = 9, medicineId = 5, scheduledAtMillis = at, status = DoseRecordStatus.snoozed,
                    recordedAtMillis = at + 60_000, snoozeUntilMillis = at + 600_000),
            ),
            activeProfileId = 2,
        )
        assertEquals(snapshot, BackupSnapshotCodec.decode(BackupSnapshotCodec.encode(snapshot)))
    }

    @Test fun decodeFillsDefaultsAndRejectsUnknownEnumNames() {
        val minimal = """{"exportedAt":"2025-01-01T02:00:00.750+02:00","medicines":[{"id":1,"name":"A","form":"tablet",
            "frequency":"everyDay","labelColor":"sage","createdAt":"2025-01-01T00:00:00Z","intakeTimesMinutes":[]}]}"""
        val decoded = BackupSnapshotCodec.decode(minimal)
        assertEquals(1, decoded.version)
        assertEquals(1, decoded.activeProfileId)
        assertEquals(1_735_689_600_000L, decoded.exportedAtMillis)
        val medicine = decoded.medicines.single()
        assertEquals(listOf(540), medicine.intakeTimesMinutes)
        assertEquals(medicine.createdAtMillis, medicine.scheduleStartDateMillis)
        assertEquals(true to 1, medicine.isEnabled to medicine.profileId)
        assertThrows(IllegalArgumentException::class.java) {
            BackupSnapshotCodec.decode(minimal.replace("\"tablet\"", "\"Tablet\""))
        }
    }
}
