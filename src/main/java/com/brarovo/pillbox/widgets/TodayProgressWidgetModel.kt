package com.brarovo.pillbox.widgets

import android.graphics.Bitmap

/**
 * Rendered state for the today-progress widget. [background] is a bitmap
 * drawn from the user's selected app theme (palette colors, background
 * style, glassiness). Widgets have no blur/“glass” effect of their own,
 * so translucency is approximated with an opaque Mist overlay.
 */
data class TodayProgressWidgetModel(
    val isDeprecated: Boolean,
    val taken: Int,
    val total: Int,
    val title: String,
    val subtitle: String,
    val header: String,
    val foregroundColor: Int,
    val mutedColor: Int,
    val accentColor: Int,
    val trackColor: Int,
    val background: Bitmap,
)
