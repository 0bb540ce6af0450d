/*
 * Paints a theme background into a new bitmap in three layers: a solid base fill, then each
 * decorative mark of the chosen style, then an optional flat Mist wash whose strength comes from
 * the glassiness setting. Marks are sized from the bitmap's shorter side and placed by fractions
 * of its width and height, so one style fits any widget shape. A single Paint is reused for all
 * layers, which is why the ring branch puts the style back to FILL after stroking.
 */
package com.brarovo.pillbox.widgets

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Color as AndroidColor
import androidx.compose.ui.graphics.toArgb
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.createBitmap
import com.brarovo.pillbox.ui.theme.AppBackgroundStyleId
import com.brarovo.pillbox.ui.theme.AppGlassiness
import com.brarovo.pillbox.ui.theme.BackgroundForm
import com.brarovo.pillbox.ui.theme.BackgroundTint
import com.brarovo.pillbox.ui.theme.ThemePalette
import kotlin.math.min

/**
 * Renders the user's selected app-theme background as a bitmap:
 * palette base + background-style marks + an opaque Mist glassiness
 * overlay (translucent/regular/frosted).
 */
object WidgetThemeBackground {

    /**
     * Produces a bitmap at [widthPx]x[heightPx], each clamped to at least 1.
     */
    fun render(
        palette: ThemePalette,
        style: AppBackgroundStyleId,
        dark: Boolean,
        glassiness: AppGlassiness,
        widthPx: Int,
        heightPx: Int,
    ): Bitmap {
        val width = widthPx.coerceAtLeast(1)
        val height = heightPx.coerceAtLeast(1)
        val bitmap = createBitmap(width, height)
        val canvas = Canvas(bitmap)
        canvas.drawColor(palette.canvasBase.toArgb())

        val shortSide = minOf(width, height).toFloat()
        // Dark themes scale each mark's blur more strongly, which lowers its alpha more in the
        // steps below.
        val blurScale = if (dark) 0.55f else 0.22f
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        for (mark in style.marks) {
            val baseColor = when (mark.tint) {
                BackgroundTint.Accent -> palette.accent.toArgb()
                BackgroundTint.Glow -> palette.glow.toArgb()
                BackgroundTint.Success -> palette.success.toArgb()
                BackgroundTint.Highlight -> AndroidColor.WHITE
            }
            // Light themes boost mark opacity by 1.45 but cap it at 0.55; e.g. light opacity 0.3
            // becomes 0.435, and 0.5 becomes 0.55.
            val markOpacity = if (dark) mark.darkOpacity else min(mark.lightOpacity * 1.45f, 0.55f)
            val blurEased = (mark.blur * blurScale).coerceIn(0f, 1f)
            // Blurrier marks keep between 55% and 100% of their opacity; e.g. blur 1.0 in dark
            // mode eases to 0.55, giving a factor of 0.55 + 0.45 * 0.45 = 0.7525.
            val alpha = (markOpacity * (0.55f + 0.45f * (1f - blurEased)))
            paint.color = ColorUtils.setAlphaComponent(baseColor, (alpha * 255).toInt().coerceIn(0, 255))
            paint.style = Paint.Style.FILL

            // Size scales with the shorter side so marks keep their proportions on wide or tall
            // widgets, while the center is a fraction of each axis.
            val markW = shortSide * mark.width
            val markH = shortSide * mark.height
            val cx = width * mark.centerX
            val cy = height * mark.centerY
            // save and restore limit the rotation to this mark, so the next mark and the overlay
            // are drawn unrotated.
            canvas.save()
            canvas.rotate(mark.rotation, cx, cy)
            when (mark.form) {
                BackgroundForm.Circle -> canvas.drawCircle(cx, cy, markW / 2f, paint)
                BackgroundForm.RoundedRect -> {
                    val rect = RectF(cx - markW / 2f, cy - markH / 2f, cx + markW / 2f, cy + markH / 2f)
                    canvas.drawRoundRect(rect, markW * 0.28f, markW * 0.28f, paint)
                }
                BackgroundForm.Capsule -> {
                    val rect = RectF(cx - markW / 2f, cy - markH / 2f, cx + markW / 2f, cy + markH / 2f)
                    canvas.drawRoundRect(rect, markH / 2f, markH / 2f, paint)
                }
                BackgroundForm.Ring -> {
                    paint.style = Paint.Style.STROKE
                    // The ring's stroke width is mark.height times the full width rather than the
                    // short side, at least 1 px; the shared paint is reset to FILL afterwards for
                    // the next mark.
                    paint.strokeWidth = (width * mark.height).coerceAtLeast(1f)
                    canvas.drawCircle(cx, cy, markW / 2f, paint)
                    paint.style = Paint.Style.FILL
                }
            }
            canvas.restore()
        }

        // Glassiness → opaque Mist overlay alpha. Widgets have no blur
        // primitive, so this flat tint approximates
        // translucent/regular/frosted — not per-pixel backdrop sampling.
        val overlayAlpha = glassiness.widgetFrostOpacity()
        if (overlayAlpha > 0f) {
            // The wash covers the whole bitmap; e.g. frosted 0.32 gives alpha 81 out of 255.
            paint.color = ColorUtils.setAlphaComponent(palette.mist.toArgb(), (overlayAlpha * 255).toInt().coerceIn(0, 255))
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        }
        return bitmap
    }
}

/** Extra wash over the already-drawn background marks, approximating
 *  Glance's missing blur/transparency: more "frost" = higher opaque
 *  Mist overlay alpha. */
fun AppGlassiness.widgetFrostOpacity(): Float = when (this) {
    // Stronger glassiness maps to a denser wash: 0.08, 0.16 and 0.32 of full Mist opacity, so the
    // overlay is always drawn.
    AppGlassiness.translucent -> 0.08f
    AppGlassiness.regular -> 0.16f
    AppGlassiness.frosted -> 0.32f
}
