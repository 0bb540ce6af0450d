/*
 * Immutable record of one medicine: dose and stock counts, intake times as minutes since midnight,
 * a repeat rule and a schedule window, with helpers that clean time and weekday lists.
 */
package com.brarovo.pillbox.domain

data class Medicine(
    val id: Int = 0,
    val name: String,
    val quantityPerDose: Int? = null,
    val quantityInStock: Int? = null,
    val dosage: String = "",
    val form: MedicineForm = MedicineForm.tablet,
    val intakeTimesMinutes: List<Int> = listOf(540),
    val frequency: MedicineFrequency = MedicineFrequency.everyDay,
    val weekdays: List<Int> = emptyList(),
    val courseDurationDays: Int? = null,
    val labelColor: MedicineLabelColor = MedicineLabelColor.sage,
    val isEnabled: Boolean = true,
    val createdAtMillis: Long = System.currentTimeMillis(),
    val scheduleStartDateMillis: Long = createdAtMillis,
    val scheduleEndDateMillis: Long? = null,
    val profileId: Int = 1,
    val healthKitConceptIdentifier: String? = null,
) {
    /**
     * Falls back to 540 (09:00) when the list is empty, which matches the default list.
     */
    val primaryIntakeTimeMinutes: Int
        get() = intakeTimesMinutes.firstOrNull() ?: 9 * 60

    companion object {
        /**
         * Clamps each value into 0..1439, then drops duplicates and sorts, so [1500, 480, 480]
         * gives [480, 1439].
         */
        fun normalizedTimes(times: List<Int>): List<Int> =
            times.map { minutes ->
                minutes.coerceIn(0, (23 * 60) + 59)
            }
                .toSet()
                .sorted()

        /**
         * Drops days outside 1..7 instead of clamping them.
         */
        fun normalizedWeekdays(days: List<Int>): List<Int> =
            days.filter { it in 1..7 }
                .toSet()
                .sorted()
    }
}
