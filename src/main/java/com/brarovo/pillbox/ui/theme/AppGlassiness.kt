/*
 * Maps stored integer codes to translucency levels; null or unknown codes fall back to regular.
 */
package com.brarovo.pillbox.ui.theme

/** Glass surface translucency level. */
enum class AppGlassiness(val raw: Int) {
    translucent(0),
    regular(1),
    frosted(2),
    ;

    companion object {
        fun fromRaw(raw: Int?): AppGlassiness =
            entries.find { it.raw == raw } ?: regular
    }
}
