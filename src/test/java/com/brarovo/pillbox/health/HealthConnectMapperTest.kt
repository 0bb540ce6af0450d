/*
 * Checks how HealthConnectMapper turns free-text forms, medicine names and statuses, and
 * FHIR-style Medication and MedicationStatement JSON, into the app's medicine and dose values.
 * Each assertion compares a whole list of mapped results, so a changed matching rule shows up as
 * one differing element.
 */
package com.brarovo.pillbox.health

import com.brarovo.pillbox.domain.DoseRecordStatus
import com.brarovo.pillbox.domain.MedicineForm
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HealthConnectMapperTest {
    @Test fun formDosageAndStatusRules() {
        val forms = listOf("Oral solution drops", "Eye drops", "Powder for injection", "Hard capsule", "Patch")
            .map(HealthConnectMapper::medicineForm)
        // "Oral solution drops" is expected as syrup rather than drops. "Patch" matches none of
        // the forms and falls back to tablet.
        assertEquals(listOf(MedicineForm.syrup, MedicineForm.drops, MedicineForm.injection, MedicineForm.capsule, MedicineForm.tablet), forms)
        // The Paracetamol name keeps everything after its first word as the hint. A one-word name
        // and "Vitamin C tablets" both give an empty string.
        assertEquals(listOf("oral tablet 500mg", "", ""), listOf("Paracetamol oral tablet 500mg", "Aspirin", "Vitamin C tablets").map(HealthConnectMapper::dosageHint))
        assertEquals(
            listOf(DoseRecordStatus.taken, DoseRecordStatus.missed, DoseRecordStatus.snoozed, null),
            listOf("Completed", "not-taken", "on-hold", "unknown").map(HealthConnectMapper::doseStatus),
        )

        val medication = HealthConnectMapper.medicineFromMedicationJson(
            """{"resourceType":"Medication","id":"m7","code":{"coding":[{"display":"Ibuprofen 200 mg"}]},"form":{"text":"Film-coated tablet"}}""", 3,
        )!!
        // The first coding's display text fills both name and dosage. The id becomes a
        // "Medication/<id>" concept key, and the profile id passed in is kept.
        assertEquals(listOf("Ibuprofen 200 mg", "Ibuprofen 200 mg", "Medication/m7", "3"), listOf(medication.name, medication.dosage, medication.healthKitConceptIdentifier, "${medication.profileId}"))
        // A Medication without an id maps to null.
        assertNull(HealthConnectMapper.medicineFromMedicationJson("""{"resourceType":"Medication","code":{"text":"No id"}}""", 1))
    }

    @Test fun statementConceptKeysAndDoseTimes() {
        fun key(json: String) = HealthConnectMapper.conceptKeyFromStatement(JSONObject(json))
        // A medicationReference to a Medication wins over the nested medication reference.
        assertEquals("Medication/a", key("""{"id":"s","medicationReference":{"reference":"Medication/a"},"medication":{"reference":{"reference":"Medication/b"}}}"""))
        // A reference to anything other than a Medication falls back to the statement's own id.
        // With no id there is no key at all.
        assertEquals("MedicationStatement/s", key("""{"id":"s","medicationReference":{"reference":"Patient/p"}}"""))
        assertNull(key("""{"medicationReference":{"reference":"Patient/p"}}"""))

        fun dose(extra: String) = HealthConnectMapper.doseFromStatementJson(
            """{"resourceType":"MedicationStatement","id":"s","status":"active",$extra}""",
        )
        // The expected value is 2025-03-01 08:30:00 UTC: the +02:00 offset is applied and the half
        // second is dropped. The date-only dateAsserted below becomes that day's UTC midnight.
        assertEquals(1_740_817_800_000L, dose(""""effectivePeriod":{"start":"2025-03-01T10:30:00.5+02:00"}""")!!.scheduledAtMillis)
        assertEquals(1_740_787_200_000L, dose(""""dateAsserted":"2025-03-01"""")!!.recordedAtMillis)
        // An unparseable effectiveDateTime gives null, even though dateAsserted is valid.
        assertNull(dose(""""effectiveDateTime":"yesterday","dateAsserted":"2025-03-01""""))
    }
}
