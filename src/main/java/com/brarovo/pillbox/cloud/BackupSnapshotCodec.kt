/*
 * Converts a BackupSnapshot to and from pretty-printed JSON. encode writes each profile, medicine
 * and dose record through its own encoder. decode runs the matching decoders, filling defaults for
 * optional keys and throwing on missing required keys or bad values. All timestamps go through
 * formatDate and parseDate, which share one UTC second-precision formatter per thread. Enums are
 * stored by constant name.
 */
package com.brarovo.pillbox.cloud

import com.brarovo.pillbox.domain.CareProfile
import com.brarovo.pillbox.domain.DoseRecord
import com.brarovo.pillbox.domain.DoseRecordStatus
import com.brarovo.pillbox.domain.Medicine
import com.brarovo.pillbox.domain.MedicineForm
import com.brarovo.pillbox.domain.MedicineFrequency
import com.brarovo.pillbox.domain.MedicineLabelColor
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** JSON codec for [BackupSnapshot]. */
object BackupSnapshotCodec {

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance. The pattern has
     * no milliseconds, so a time of 12:00:00.750 is written as 12:00:00 and decodes 750 ms
     * earlier.
     */
    private val isoFormat: ThreadLocal<SimpleDateFormat> = ThreadLocal.withInitial {
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
    }

    /**
     * Optional values that are null get no key at all, so decode sees them as absent.
     */
    fun encode(snapshot: BackupSnapshot): String {
        val root = JSONObject()
        root.put("version", snapshot.version)
        root.put("exportedAt", formatDate(snapshot.exportedAtMillis))
        root.put("activeProfileId", snapshot.activeProfileId)
        root.put(
            "profiles",
            JSONArray().apply { snapshot.profiles.forEach { put(encodeProfile(it)) } },
        )
        root.put(
            "medicines",
            JSONArray().apply { snapshot.medicines.forEach { put(encodeMedicine(it)) } },
        )
        root.put(
            "doseRecords",
            JSONArray().apply { snapshot.doseRecords.forEach { put(encodeDose(it)) } },
        )
        // An indent of 2 only affects layout, and decode accepts any whitespace.
        return root.toString(2)
    }

    /**
     * If version or activeProfileId is missing it becomes 1, and missing arrays become empty
     * lists. A missing exportedAt, or any bad element in an array, makes the whole decode throw.
     */
    fun decode(json: String): BackupSnapshot {
        val root = JSONObject(json)
        return BackupSnapshot(
            version = root.optInt("version", 1),
            exportedAtMillis = parseDate(root.getString("exportedAt")),
            activeProfileId = root.optInt("activeProfileId", 1),
            profiles = root.optJSONArray("profiles").orEmpty().mapObjects(::decodeProfile),
            medicines = root.optJSONArray("medicines").orEmpty().mapObjects(::decodeMedicine),
            doseRecords = root.optJSONArray("doseRecords").orEmpty().mapObjects(::decodeDose),
        )
    }

    private fun encodeProfile(profile: CareProfile) = JSONObject().apply {
        put("id", profile.id)
        put("name", profile.name)
        put("createdAt", formatDate(profile.createdAtMillis))
        put("isSharedRemote", profile.isSharedRemote)
        put("isReadOnly", profile.isReadOnly)
        putOpt("cloudRecordName", profile.cloudRecordName)
        putOpt("cloudOwnerName", profile.cloudOwnerName)
    }

    /**
     * Payloads without the sharing flags load as a profile with both flags false. Blank or missing
     * cloud names become null.
     */
    private fun decodeProfile(obj: JSONObject) = CareProfile(
        id = obj.getInt("id"),
        name = obj.getString("name"),
        createdAtMillis = parseDate(obj.getString("createdAt")),
        isSharedRemote = obj.optBoolean("isSharedRemote", false),
        isReadOnly = obj.optBoolean("isReadOnly", false),
        cloudRecordName = obj.optStringOrNull("cloudRecordName"),
        cloudOwnerName = obj.optStringOrNull("cloudOwnerName"),
    )

    private fun encodeMedicine(m: Medicine) = JSONObject().apply {
        put("id", m.id)
        put("name", m.name)
        putOpt("quantityPerDose", m.quantityPerDose)
        putOpt("quantityInStock", m.quantityInStock)
        put("dosage", m.dosage)
        // Enum names must match the constants exactly when decoded, so renaming a constant makes
        // existing backups unreadable.
        put("form", m.form.name)
        put("intakeTimesMinutes", JSONArray(m.intakeTimesMinutes))
        put("frequency", m.frequency.name)
        put("weekdays", JSONArray(m.weekdays))
        putOpt("courseDurationDays", m.courseDurationDays)
        put("labelColor", m.labelColor.name)
        put("isEnabled", m.isEnabled)
        put("createdAt", formatDate(m.createdAtMillis))
        put("scheduleStartDate", formatDate(m.scheduleStartDateMillis))
        putOpt("scheduleEndDate", m.scheduleEndDateMillis?.let(::formatDate))
        put("profileId", m.profileId)
        putOpt("healthKitConceptIdentifier", m.healthKitConceptIdentifier)
    }

    /**
     * createdAt is parsed first because it is the fallback for scheduleStartDate. A missing, null
     * or empty intakeTimesMinutes array becomes the single value 9 * 60 = 540 before
     * normalizedTimes runs.
     */
    private fun decodeMedicine(obj: JSONObject): Medicine {
        val createdAt = parseDate(obj.getString("createdAt"))
        return Medicine(
            id = obj.getInt("id"),
            name = obj.getString("name"),
            quantityPerDose = obj.optIntOrNull("quantityPerDose"),
            quantityInStock = obj.optIntOrNull("quantityInStock"),
            dosage = obj.optString("dosage", ""),
            form = obj.getString("form").toEnum(MedicineForm.entries, "form"),
            intakeTimesMinutes = Medicine.normalizedTimes(
                obj.optJSONArray("intakeTimesMinutes").toIntList().ifEmpty { listOf(9 * 60) },
            ),
            frequency = obj.getString("frequency").toEnum(MedicineFrequency.entries, "frequency"),
            weekdays = Medicine.normalizedWeekdays(obj.optJSONArray("weekdays").toIntList()),
            courseDurationDays = obj.optIntOrNull("courseDurationDays"),
            labelColor = obj.getString("labelColor")
                .toEnum(MedicineLabelColor.entries, "labelColor"),
            isEnabled = obj.optBoolean("isEnabled", true),
            createdAtMillis = createdAt,
            scheduleStartDateMillis = if (obj.has("scheduleStartDate") && !obj.isNull("scheduleStartDate")) {
                // Runs only when the key is present and not JSON null; otherwise the start date
                // equals createdAt.
                parseDate(obj.getString("scheduleStartDate"))
            } else {
                createdAt
            },
            scheduleEndDateMillis = obj.optStringOrNull("scheduleEndDate")?.let(::parseDate),
            profileId = obj.optInt("profileId", 1),
            healthKitConceptIdentifier = obj.optStringOrNull("healthKitConceptIdentifier"),
        )
    }

    private fun encodeDose(r: DoseRecord) = JSONObject().apply {
        put("id", r.id)
        put("medicineId", r.medicineId)
        put("scheduledAt", formatDate(r.scheduledAtMillis))
        put("status", r.status.name)
        put("recordedAt", formatDate(r.recordedAtMillis))
        putOpt("snoozeUntil", r.snoozeUntilMillis?.let(::formatDate))
    }

    /**
     * Every field is required except snoozeUntil, which is null when absent, null or blank.
     */
    private fun decodeDose(obj: JSONObject) = DoseRecord(
        id = obj.getInt("id"),
        medicineId = obj.getInt("medicineId"),
        scheduledAtMillis = parseDate(obj.getString("scheduledAt")),
        status = obj.getString("status").toEnum(DoseRecordStatus.entries, "status"),
        recordedAtMillis = parseDate(obj.getString("recordedAt")),
        snoozeUntilMillis = obj.optStringOrNull("snoozeUntil")?.let(::parseDate),
    )

    private fun formatDate(millis: Long): String = isoFormat.get()!!.format(Date(millis))

    /**
     * Fractional seconds are stripped first. For example, 08:30:15.250Z becomes 08:30:15Z, and
     * 08:30:15.5+02:00 becomes 08:30:15+02:00. The string is then tried against the literal-Z
     * pattern and, if that fails, against an offset pattern.
     */
    private fun parseDate(raw: String): Long {
        // Strip fractional seconds so the second-precision patterns can parse the value.
        val normalized = raw
            .replace(Regex("\\.\\d+Z$"), "Z")
            .replace(Regex("\\.\\d+([+-]\\d{2}:\\d{2})$"), "$1")
        return runCatching { isoFormat.get()!!.parse(normalized)?.time }.getOrNull()
            ?: runCatching {
                // A new formatter is built on each call. With XXX, the offset written in the text
                // sets the instant, so both Z and +02:00 forms parse here.
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                }.parse(normalized)?.time
            }.getOrNull()
            ?: throw IllegalArgumentException("Invalid date: $raw")
    }

    /**
     * Matching is exact and case-sensitive, so "pill" does not match a constant named PILL. The
     * error message names the JSON field.
     */
    private fun <T : Enum<T>> String.toEnum(entries: List<T>, field: String): T =
        entries.firstOrNull { it.name == this }
            ?: throw IllegalArgumentException("Invalid $field: $this")

    /**
     * A null value leaves the key out, unlike put, which would write an explicit JSON null.
     */
    private fun JSONObject.putOpt(key: String, value: Any?) {
        if (value != null) put(key, value)
    }

    /**
     * Returns null for a missing key, a JSON null or a blank string. Any other value comes back as
     * its string form.
     */
    private fun JSONObject.optStringOrNull(key: String): String? =
        if (has(key) && !isNull(key)) optString(key).takeIf { it.isNotBlank() } else null

    /**
     * A present value that getInt cannot turn into an int throws JSONException rather than
     * returning null.
     */
    private fun JSONObject.optIntOrNull(key: String): Int? =
        if (has(key) && !isNull(key)) getInt(key) else null

    private fun JSONArray?.orEmpty(): JSONArray = this ?: JSONArray()

    /**
     * Every element must be a JSON object, or getJSONObject throws. Order is preserved.
     */
    private fun <T> JSONArray.mapObjects(transform: (JSONObject) -> T): List<T> =
        (0 until length()).map { transform(getJSONObject(it)) }

    /**
     * A missing array yields an empty list. Each element must be something getInt can convert to
     * an int, or it throws.
     */
    private fun JSONArray?.toIntList(): List<Int> {
        if (this == null) return emptyList()
        return (0 until length()).map { getInt(it) }
    }
}
