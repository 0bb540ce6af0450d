package com.brarovo.pillbox.domain

data class DoseOccurrence(
    val medicine: Medicine,
    val scheduledAtMillis: Long,
    val status: DoseOccurrenceStatus,
    val takenAtMillis: Long? = null,
    val recordId: Int? = null,
    val snoozedUntilMillis: Long? = null,
) {
    /**
     * Unique per medicine and scheduled time. For example, medicine 7 at 1700000000000 gives
     * "7-1700000000000".
     */
    val id: String get() = "${medicine.id}-$scheduledAtMillis"

    companion object {
        // Upper-cases only the first character and leaves the rest unchanged.
        fun sentenceCased(value: String): String =
            value.replaceFirstChar { it.uppercaseChar() }
    }
}
