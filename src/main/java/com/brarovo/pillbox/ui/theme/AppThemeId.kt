/*
 * Names appearance themes with display titles; fromRaw matches a stored string against the
 * constant name, not the title, and falls back to care.
 */
package com.brarovo.pillbox.ui.theme

/** Identifiers for appearance themes. */
enum class AppThemeId(val title: String) {
    care("Care"),
    meadow("Meadow"),
    ocean("Ocean"),
    sunset("Sunset"),
    lavender("Lavender"),
    blossom("Blossom"),
    sand("Sand"),
    forest("Forest"),
    dusk("Dusk"),
    aurora("Aurora"),
    coral("Coral"),
    plum("Plum"),
    ;

    companion object {
        fun fromRaw(raw: String?): AppThemeId =
            entries.find { it.name == raw } ?: care
    }
}
