package com.brarovo.pillbox.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Per-theme color palette.
 */
data class ThemePalette(
    val canvas: Color,
    val mist: Color,
    val depth: Color,
    val accent: Color,
    val success: Color,
    val warn: Color,
    val danger: Color,
    val foreground: Color,
    val muted: Color,
    val canvasBase: Color,
    val glow: Color,
)
