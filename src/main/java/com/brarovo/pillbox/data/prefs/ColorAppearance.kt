package com.brarovo.pillbox.data.prefs

/** Color appearance: follow the system, light or dark. */
enum class ColorAppearance {
    /**
     * Unlike AppTextSize, these entries carry no raw value, only a name and ordinal.
     */
    system,
    light,
    dark,
}
