/*
 * Converts watch dose snapshots and dose commands to and from UTF-8 JSON bytes. encode and decode
 * wrap toJson and fromJson. fromJson fills every missing field with a default, so a partial
 * payload still decodes. Commands use a separate flat JSON object whose scheduled time is sent in
 * seconds and turned back into milliseconds on decode. The key strings written here must match the
 * ones read back, or the reader silently falls back to defaults.
 */
package com.brarovo.pillbox.wear

import org.json.JSONArray
import org.json.JSONObject

object WearDoseSnapshotCodec {
    fun encode(snapshot: WearDoseSnapshot): ByteArray {
        return toJson(snapshot).toString().toByteArray(Charsets.UTF_8)
    }

    /**
     * Throws JSONException if the bytes are not a JSON object; only missing fields are forgiven,
     * not malformed text.
     */
    fun decode(bytes: ByteArray): WearDoseSnapshot {
        return fromJson(JSONObject(String(bytes, Charsets.UTF_8)))
    }

    /**
     * Each key written here is read back under the same name in fromJson. Renaming a key on one
     * side only makes the other side return its default value instead of failing.
     */
    fun toJson(snapshot: WearDoseSnapshot): JSONObject {
        return JSONObject().apply {
            put("updatedAtMillis", snapshot.updatedAtMillis)
            put("isPro", snapshot.isPro)
            put("activeProfileId", snapshot.activeProfileId)
            put("snoozeMinutes", snapshot.snoozeMinutes)
            put("taken", snapshot.taken)
            put("total", snapshot.total)
            put("appThemeRaw", snapshot.appThemeRaw)
            put("backgroundStyleRaw", snapshot.backgroundStyleRaw)
            put("colorAppearanceRaw", snapshot.colorAppearanceRaw)
            put("minimumSupportedVersion", snapshot.minimumSupportedVersion)
            put(
                "profiles",
                JSONArray().apply {
                    snapshot.profiles.forEach { profile ->
                        put(
                            JSONObject().apply {
                                put("id", profile.id)
                                put("name", profile.name)
                            },
                        )
                    }
                },
            )
            put(
                "doses",
                JSONArray().apply {
                    snapshot.doses.forEach { dose ->
                        put(
                            JSONObject().apply {
                                put("medicineId", dose.medicineId)
                                put("medicineName", dose.medicineName)
                                put("dosage", dose.dosage)
                                put("formLabel", dose.formLabel)
                                put("markLetter", dose.markLetter)
                                put("labelColorRaw", dose.labelColorRaw)
                                put("scheduledAtMillis", dose.scheduledAtMillis)
                                // The status is stored as its raw string so that
                                // WearDoseStatus.fromRaw can map it back.
                                put("status", dose.status.raw)
                                put("recordId", dose.recordId)
                                put("timeLabel", dose.timeLabel)
                            },
                        )
                    }
                },
            )
        }
    }

    /**
     * When the "profiles" or "doses" array is missing, the result is an empty list. An element
     * that is not an object makes getJSONObject throw.
     */
    fun fromJson(json: JSONObject): WearDoseSnapshot {
        val profiles = buildList {
            json.optJSONArray("profiles")?.let { array ->
                for (index in 0 until array.length()) {
                    val profile = array.getJSONObject(index)
                    add(
                        WearProfileItem(
                            id = profile.optInt("id", 1),
                            name = profile.optString("name", WearProfileItem.DEFAULT_STORED_NAME),
                        ),
                    )
                }
            }
        }

        val doses = buildList {
            json.optJSONArray("doses")?.let { array ->
                for (index in 0 until array.length()) {
                    val dose = array.getJSONObject(index)
                    add(
                        WearDoseItem(
                            medicineId = dose.optInt("medicineId"),
                            medicineName = dose.optString("medicineName"),
                            dosage = dose.optString("dosage"),
                            formLabel = dose.optString("formLabel"),
                            markLetter = dose.optString("markLetter"),
                            labelColorRaw = dose.optString("labelColorRaw", "sage"),
                            scheduledAtMillis = dose.optLong("scheduledAtMillis"),
                            status = WearDoseStatus.fromRaw(dose.optString("status")),
                            recordId = dose.optInt("recordId"),
                            timeLabel = dose.optString("timeLabel"),
                        ),
                    )
                }
            }
        }

        return WearDoseSnapshot(
            updatedAtMillis = json.optLong("updatedAtMillis"),
            isPro = json.optBoolean("isPro", true),
            activeProfileId = json.optInt("activeProfileId", 1),
            snoozeMinutes = json.optInt("snoozeMinutes", 10),
            taken = json.optInt("taken"),
            total = json.optInt("total"),
            profiles = profiles,
            doses = doses,
            appThemeRaw = json.optString("appThemeRaw", "care"),
            backgroundStyleRaw = json.optString("backgroundStyleRaw", "softOrbs"),
            colorAppearanceRaw = json.optString("colorAppearanceRaw", "system"),
            minimumSupportedVersion = json.optString("minimumSupportedVersion", ""),
        )
    }

    /**
     * Only the non-null optional arguments are written. Omitted keys come back as null in
     * decodeCommand through its has() checks.
     */
    fun encodeCommand(
        command: WearDoseCommand,
        medicineId: Int? = null,
        scheduledAtMillis: Long? = null,
        recordId: Int? = null,
        profileId: Int? = null,
    ): ByteArray {
        return JSONObject().apply {
            put("command", command.raw)
            medicineId?.let { put("medicineId", it) }
            // scheduledAt is sent in seconds
            scheduledAtMillis?.let { put("scheduledAt", it.toDouble() / 1000.0) }
            recordId?.let { put("recordId", it) }
            profileId?.let { put("profileId", it) }
        }.toString().toByteArray(Charsets.UTF_8)
    }

    /**
     * Returns null when the command string is not recognised by WearDoseCommand.fromRaw. Bytes
     * that are not valid JSON throw instead.
     */
    fun decodeCommand(bytes: ByteArray): WearIncomingCommand? {
        val json = JSONObject(String(bytes, Charsets.UTF_8))
        val command = WearDoseCommand.fromRaw(json.optString("command")) ?: return null
        // scheduledAt arrives in seconds
        val scheduledRaw = json.opt("scheduledAt")
        // For example, 90.5 s becomes 90_500 ms. toLong drops fractions of a millisecond, so
        // 1.2345 s gives 1234. A non-numeric scheduledAt yields null.
        val scheduledAtMillis = if (scheduledRaw is Number) (scheduledRaw.toDouble() * 1000.0).toLong() else null

        return WearIncomingCommand(
            command = command,
            medicineId = if (json.has("medicineId")) json.optInt("medicineId") else null,
            scheduledAtMillis = scheduledAtMillis,
            recordId = if (json.has("recordId")) json.optInt("recordId") else null,
            profileId = if (json.has("profileId")) json.optInt("profileId") else null,
        )
    }
}
