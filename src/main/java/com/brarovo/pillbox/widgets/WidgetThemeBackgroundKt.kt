@file:JvmName("WidgetThemeBackgroundKt")

package com.brarovo.pillbox.widgets

import com.brarovo.pillbox.ui.theme.AppGlassiness

/** Extra wash over the already-drawn background marks, approximating
 *  Glance's missing blur/transparency: more "frost" = higher opaque
 *  Mist overlay alpha. */
fun AppGlassiness.widgetFrostOpacity(): Float = when (this) {
    // Scaled by 255 and truncated, these give alphas of 20, 40 and 81.
    AppGlassiness.translucent -> 0.08f
    AppGlassiness.regular -> 0.16f
    AppGlassiness.frosted -> 0.32f
}
