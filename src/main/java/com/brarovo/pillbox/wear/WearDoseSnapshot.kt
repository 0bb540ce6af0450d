/*
 * Whole state pushed to the watch: profiles, doses, taken/total counts and appearance settings,
 * which fall back to defaults when omitted.
 */
package com.brarovo.pillbox.wear

data class WearDoseSnapshot(
    val updatedAtMillis: Long,
    val isPro: Boolean,
    val activeProfileId: Int,
    val snoozeMinutes: Int,
    val taken: Int,
    val total: Int,
    val profiles: List<WearProfileItem>,
    val doses: List<WearDoseItem>,
    val appThemeRaw: String = "care",
    val backgroundStyleRaw: String = "softOrbs",
    val colorAppearanceRaw: String = "system",
    val minimumSupportedVersion: String = "",
) {
    companion object {
        /**
         * Starting value with zero counts, zero timestamp and empty lists, using profile 1 and a
         * 10-minute snooze.
         */
        val empty = WearDoseSnapshot(
            updatedAtMillis = 0L,
            isPro = false,
            activeProfileId = 1,
            snoozeMinutes = 10,
            taken = 0,
            total = 0,
            profiles = emptyList(),
            doses = emptyList(),
        )
    }
}
