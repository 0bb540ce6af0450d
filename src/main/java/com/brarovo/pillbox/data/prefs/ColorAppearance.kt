package com.brarovo.pillbox.data.prefs

/** Color appearance: follow the system, light or dark. */
enum class ColorAppearance {
    /**
     * Unlike AppTextSize, these entries carry no raw value, only a name and ordinal.
     */
    system,
    light,
    dark,
    ;

    companion object {
        /**
         * Stored text must match a constant name exactly; missing, unknown or differently
         * cased text gives system.
         */
        fun fromRaw(raw: String?): ColorAppearance = entries.firstOrNull { it.name == raw } ?: system
    }
}
