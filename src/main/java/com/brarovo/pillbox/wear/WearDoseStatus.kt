/*
 * Lifecycle state of a watch dose, with the raw strings used in JSON.
 */
package com.brarovo.pillbox.wear

enum class WearDoseStatus(val raw: String) {
    upcoming("upcoming"),
    due("due"),
    taken("taken"),
    missed("missed"),
    snoozed("snoozed");

    companion object {
        /**
         * A null or unrecognised raw value maps to upcoming.
         */
        fun fromRaw(raw: String?): WearDoseStatus = entries.firstOrNull { it.raw == raw } ?: upcoming
    }
}
