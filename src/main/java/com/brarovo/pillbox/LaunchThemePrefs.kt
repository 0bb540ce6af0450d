package com.brarovo.pillbox

import com.brarovo.pillbox.data.prefs.ColorAppearance

/** Subset of color/appearance prefs read at launch. */
internal data class LaunchThemePrefs(
    val appearance: ColorAppearance,
    val themeRaw: String,
    val glassRaw: Int,
    val textSizeRaw: Int,
    val backgroundRaw: String,
)
