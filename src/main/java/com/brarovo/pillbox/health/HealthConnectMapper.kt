/*
 * Turns FHIR Medication and MedicationStatement JSON text into Medicine entries and dose
 * candidates. A shared concept key links a statement to the medication it references. Each public
 * parser builds a JSONObject, checks resourceType and returns null on malformed JSON or a missing
 * identifier instead of throwing. Medicines get fixed defaults: one intake at 540 minutes (9:00),
 * every day. Dose candidates take their status from the FHIR status text and their time from the
 * first effective-date field present.
 */
package com.brarovo.pillbox.health

import com.brarovo.pillbox.domain.DoseRecordStatus
import com.brarovo.pillbox.domain.Medicine
import com.brarovo.pillbox.domain.MedicineForm
import com.brarovo.pillbox.domain.MedicineFrequency
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject

/** Maps Health Connect MEDICATION FHIR payloads into Pillbox domain models. */
object HealthConnectMapper {

    /**
     * Returns null for unparsable JSON, another resourceType or a blank id; a missing name becomes
     * "Medication".
     */
    fun medicineFromMedicationJson(json: String, profileId: Int): Medicine? {
        val root = runCatching { JSONObject(json) }.getOrNull() ?: return null
        if (root.optString("resourceType") != "Medication") return null
        val id = root.optString("id").takeIf { it.isNotBlank() } ?: return null
        val name = codeText(root.optJSONObject("code")).ifBlank { "Medication" }
        val formText = codeText(root.optJSONObject("form"))
        return Medicine(
            name = name,
            dosage = dosageHint(name),
            form = medicineForm(formText),
            intakeTimesMinutes = listOf(9 * 60),
            frequency = MedicineFrequency.everyDay,
            isEnabled = true,
            profileId = profileId,
            healthKitConceptIdentifier = conceptKeyForMedication(id),
        )
    }

    fun medicineFromStatementJson(json: String, profileId: Int): Medicine? {
        val root = runCatching { JSONObject(json) }.getOrNull() ?: return null
        if (root.optString("resourceType") != "MedicationStatement") return null
        val conceptKey = conceptKeyFromStatement(root) ?: return null
        // The name is tried from medicationCodeableConcept, then medication.concept, then the
        // "Medication" default.
        val name = codeText(root.optJSONObject("medicationCodeableConcept"))
            .ifBlank { codeText(root.optJSONObject("medication")?.optJSONObject("concept")) }
            .ifBlank { "Medication" }
        // The form is always tablet here, and only a statement with status entered-in-error is
        // created disabled.
        return Medicine(
            name = name,
            dosage = dosageHint(name),
            form = MedicineForm.tablet,
            intakeTimesMinutes = listOf(9 * 60),
            frequency = MedicineFrequency.everyDay,
            isEnabled = root.optString("status") != "entered-in-error",
            profileId = profileId,
            healthKitConceptIdentifier = conceptKey,
        )
    }

    fun doseFromStatementJson(json: String): DoseCandidate? {
        val root = runCatching { JSONObject(json) }.getOrNull() ?: return null
        if (root.optString("resourceType") != "MedicationStatement") return null
        val conceptKey = conceptKeyFromStatement(root) ?: return null
        // A status that doseStatus does not know drops the whole statement, as does a missing or
        // unparsable time.
        val status = doseStatus(root.optString("status")) ?: return null
        val effectiveAt = parseEffectiveMillis(root) ?: return null
        // The single effective time serves as both the scheduled and the recorded time.
        return DoseCandidate(
            conceptKey = conceptKey,
            scheduledAtMillis = effectiveAt,
            status = status,
            recordedAtMillis = effectiveAt,
        )
    }

    fun conceptKeyForMedication(id: String): String = "Medication/$id"

    /**
     * Looks at medicationReference.reference first, then medication.reference.reference, each kept
     * only if it starts with "Medication/". Otherwise it falls back to the statement's own id,
     * e.g. id "s1" gives "MedicationStatement/s1", and returns null when that is blank too.
     */
    fun conceptKeyFromStatement(root: JSONObject): String? {
        val medicationRef = root.optJSONObject("medicationReference")
            ?.optString("reference")
            ?.takeIf { it.startsWith("Medication/") }
        if (!medicationRef.isNullOrBlank()) return medicationRef

        val inlineRef = root.optJSONObject("medication")
            ?.optJSONObject("reference")
            ?.optString("reference")
            ?.takeIf { it.startsWith("Medication/") }
        if (!inlineRef.isNullOrBlank()) return inlineRef

        val statementId = root.optString("id").takeIf { it.isNotBlank() } ?: return null
        return "MedicationStatement/$statementId"
    }

    /**
     * Matching ignores case, so "Completed" maps to taken.
     */
    fun doseStatus(fhirStatus: String): DoseRecordStatus? = when (fhirStatus.lowercase(Locale.US)) {
        "active", "completed" -> DoseRecordStatus.taken
        "stopped", "cancelled", "not-taken" -> DoseRecordStatus.missed
        "on-hold", "intended" -> DoseRecordStatus.snoozed
        else -> null
    }

    data class DoseCandidate(
        val conceptKey: String,
        val scheduledAtMillis: Long,
        val status: DoseRecordStatus,
        val recordedAtMillis: Long,
    )

    /**
     * The first substring that matches wins, e.g. "Oral solution" gives syrup; empty or unmatched
     * text gives tablet.
     */
    fun medicineForm(formText: String): MedicineForm {
        val text = formText.lowercase(Locale.US)
        return when {
            "capsule" in text -> MedicineForm.capsule
            "syrup" in text || "liquid" in text || "solution" in text -> MedicineForm.syrup
            "drop" in text -> MedicineForm.drops
            "inject" in text || "vial" in text -> MedicineForm.injection
            "powder" in text -> MedicineForm.powder
            else -> MedicineForm.tablet
        }
    }

    /**
     * Keeps up to the last three space-separated words, but only if they contain a digit. For
     * example, "Amoxicillin 500 mg capsule" gives "500 mg capsule", while a single word gives "".
     */
    fun dosageHint(displayText: String): String {
        val parts = displayText.split(" ").filter { it.isNotBlank() }
        if (parts.size < 2) return ""
        val tail = parts.takeLast(3).joinToString(" ")
        return if (tail.any { it.isDigit() }) tail else ""
    }

    /**
     * Prefers text, then the first coding's display, then that coding's code.
     */
    private fun codeText(code: JSONObject?): String {
        if (code == null) return ""
        val text = code.optString("text").trim()
        if (text.isNotEmpty()) return text
        val coding = code.optJSONArray("coding") ?: return ""
        if (coding.length() == 0) return ""
        val first = coding.optJSONObject(0) ?: return ""
        return first.optString("display").ifBlank { first.optString("code") }.trim()
    }

    /**
     * Precedence is effectiveDateTime, then effectivePeriod.start, then dateAsserted. If a higher
     * field is present but unparsable, the result is null and the later fields are not tried.
     */
    private fun parseEffectiveMillis(root: JSONObject): Long? {
        val effectiveDateTime = root.optString("effectiveDateTime")
        if (effectiveDateTime.isNotBlank()) return parseIso(effectiveDateTime)
        val period = root.optJSONObject("effectivePeriod")
        val start = period?.optString("start").orEmpty()
        if (start.isNotBlank()) return parseIso(start)
        val asserted = root.optString("dateAsserted")
        if (asserted.isNotBlank()) return parseIso(asserted)
        return null
    }

    private fun parseIso(raw: String): Long? {
        // Strips fractional seconds so the patterns match, e.g. "T10:15:30.123Z" becomes
        // "T10:15:30Z".
        val normalized = raw
            .replace(Regex("\\.\\d+Z$"), "Z")
            .replace(Regex("\\.\\d+([+-]\\d{2}:\\d{2})$"), "$1")
        val patterns = listOf(
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd",
        )
        // Patterns are tried in order, a parse exception is swallowed by runCatching, and the
        // first success returns.
        for (pattern in patterns) {
            runCatching {
                SimpleDateFormat(pattern, Locale.US).apply {
                    // UTC governs the literal-Z and date-only patterns; the XXX pattern takes the
                    // offset written in the text.
                    timeZone = TimeZone.getTimeZone("UTC")
                }.parse(normalized)
            }.onSuccess { return it?.time }
        }
        return null
    }
}
