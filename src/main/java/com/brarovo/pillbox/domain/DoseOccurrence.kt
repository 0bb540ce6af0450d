/*
 * Represents one scheduled dose of a medicine with its status and optional taken, record and
 * snooze details, plus helpers for labels and time conversion.
 */
package com.brarovo.pillbox.domain

import java.util.Calendar
import java.util.concurrent.TimeUnit

data class DoseOccurrence(
    val medicine: Medicine,
    val scheduledAtMillis: Long,
    val status: DoseOccurrenceStatus,
    val takenAtMillis: Long? = null,
    val recordId: Int? = null,
    val snoozedUntilMillis: Long? = null,
) {
    /**
     * Medicine 7 scheduled at 1000 ms gives "7-1000".
     */
    val id: String get() = "${medicine.id}-$scheduledAtMillis"

    companion object {
        // Upper-cases only the first character and leaves the rest unchanged.
        fun sentenceCased(value: String): String =
            value.replaceFirstChar { it.uppercaseChar() }
    }
}

/**
 * An empty name yields an empty string.
 */
fun Medicine.markLetter(): String = name.firstOrNull()?.uppercaseChar()?.toString().orEmpty()

fun formatTimeLabel(millis: Long, calendar: Calendar = Calendar.getInstance()): String {
    calendar.timeInMillis = millis
    // Zero-padded 24-hour time, so 9:05 pm gives "21:05"; the calendar passed in is overwritten.
    return "%02d:%02d".format(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE))
}

fun minutesToMillis(minutes: Int): Long = TimeUnit.MINUTES.toMillis(minutes.toLong())
