/*
 * Actions a watch can send; fromRaw needs an exact string match and returns null otherwise.
 */
package com.brarovo.pillbox.wear

enum class WearDoseCommand(val raw: String) {
    take("take"),
    unmark("unmark"),
    snooze("snooze"),
    skip("skip"),
    setProfile("setProfile"),
    requestSync("requestSync"),
    ;

    companion object {
        fun fromRaw(raw: String?): WearDoseCommand? = entries.find { it.raw == raw }
    }
}
