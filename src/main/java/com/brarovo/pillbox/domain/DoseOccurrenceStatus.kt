/*
 * Lists the five states a single dose occurrence can be in.
 */
package com.brarovo.pillbox.domain

enum class DoseOccurrenceStatus {
    upcoming,
    due,
    taken,
    missed,
    snoozed
}
