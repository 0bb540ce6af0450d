package com.brarovo.pillbox.ui.theme

/**
 * Single decorative background accent.
 */
data class BackgroundMark(
    val form: BackgroundForm,
    val tint: BackgroundTint,
    val width: Float,
    val height: Float,
    val centerX: Float,
    val centerY: Float,
    val rotation: Float,
    /** Opacity in light appearance. */
    val lightOpacity: Float,
    /** Opacity in dark appearance. */
    val darkOpacity: Float,
    val blur: Float,
)
