/*
 * Draws a decorative screen backdrop: a solid canvasBase fill, then each mark of a background
 * style painted as a tinted, rotated shape, with the caller's content layered on top. Palette,
 * dark mode and the default style come from composition locals, and a passed style overrides the
 * local one. Mark centers are fractions of the full canvas, while mark sizes are fractions of a
 * reference width.
 */
package com.brarovo.pillbox.ui.theme

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.platform.LocalDensity
import kotlin.math.min

@Composable
fun PillboxScreenBackground(
    style: AppBackgroundStyleId? = null,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
    content: @Composable () -> Unit = { },
) {
    val palette = LocalPillboxPalette.current
    val isDark = LocalPillboxDark.current
    val density = LocalDensity.current
    val bg = style ?: LocalBackgroundStyle.current
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(palette.canvasBase),
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // In compact mode, shapes scale to the shorter side, so a landscape canvas does not
            // stretch them.
            val widthPx = if (compact) min(size.width, size.height) else size.width
            // Blur weighting per mode: compact dark 0.55, compact light 0.22, full dark 1, full
            // light 0.32.
            val blurBoost = if (compact && isDark) 0.55f else if (compact && !isDark) 0.22f else if (isDark) 1f else 0.32f

            for (mark in bg.marks) {
                val baseTint = when (mark.tint) {
                    BackgroundTint.Glow -> palette.glow
                    BackgroundTint.Accent -> palette.accent
                    BackgroundTint.Success -> palette.success
                    BackgroundTint.Highlight -> Color.White
                }
                // Light mode boosts opacity 1.45x, capped at 0.55: lightOpacity 0.3 gives 0.435,
                // and 0.5 would give 0.725 but is capped.
                val color = baseTint.copy(alpha = if (isDark) mark.darkOpacity else min(mark.lightOpacity * 1.45f, 0.55f))

                val shapeW = widthPx * mark.width
                val shapeH = widthPx * mark.height
                val cx = size.width * mark.centerX
                val cy = size.height * mark.centerY

                // Blurrier marks are drawn more transparent.
                val softness = (mark.blur * blurBoost).coerceIn(0f, 1f)
                // The multiplier ranges from 0.55 to 1. For example, blur 0.8 with boost 1 gives
                // softness 0.8 and alpha 0.55 + 0.2 * 0.45 = 0.64.
                val alpha = 0.55f + (1f - softness) * 0.45f
                val fill = color.copy(alpha = color.alpha * alpha)

                // Rotating about the mark's own center turns the shape in place rather than
                // swinging it around the canvas origin.
                rotate(mark.rotation, pivot = androidx.compose.ui.geometry.Offset(cx, cy)) {
                    when (mark.form) {
                        // Only the width sets the radius; mark.height is ignored.
                        BackgroundForm.Circle -> drawCircle(
                            color = fill,
                            radius = shapeW / 2f,
                            center = androidx.compose.ui.geometry.Offset(cx, cy),
                        )
                        // A corner radius of half the height gives fully rounded ends.
                        BackgroundForm.Capsule -> drawRoundRect(
                            color = fill,
                            topLeft = androidx.compose.ui.geometry.Offset(cx - shapeW / 2f, cy - shapeH / 2f),
                            size = androidx.compose.ui.geometry.Size(shapeW, shapeH),
                            cornerRadius = androidx.compose.ui.geometry.CornerRadius(shapeH / 2f, shapeH / 2f),
                        )
                        BackgroundForm.RoundedRect -> drawRoundRect(
                            color = fill,
                            topLeft = androidx.compose.ui.geometry.Offset(cx - shapeW / 2f, cy - shapeH / 2f),
                            size = androidx.compose.ui.geometry.Size(shapeW, shapeH),
                            cornerRadius = androidx.compose.ui.geometry.CornerRadius(shapeW * 0.28f, shapeW * 0.28f),
                        )
                        BackgroundForm.Ring -> drawCircle(
                            color = fill,
                            radius = shapeW / 2f,
                            center = androidx.compose.ui.geometry.Offset(cx, cy),
                            style = androidx.compose.ui.graphics.drawscope.Stroke(width = (size.width * mark.height).coerceAtLeast(1f)),
                        )
                    }
                }
            }
        }
        // Drawn after the Canvas inside the Box, so the content sits above the marks.
        content()
    }
}
