/*
 * Builds glass-look modifiers for rounded, capsule and circular shapes. Each public modifier runs
 * inside composed so it can read the glassiness, palette and dark-mode composition locals where it
 * is used. It then passes them to one private builder that layers a shadow, clip, translucent fill
 * and hairline border. The file also maps label colour names to fixed chip colours.
 */
package com.brarovo.pillbox.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brarovo.pillbox.domain.MedicineLabelColor

/**
 * Glass-style surface with rounded corners. When [glassiness] is null the
 * level of translucency comes from [LocalGlassiness].
 */
fun Modifier.glassSurface(
    cornerRadius: Dp = 26.dp,
    glassiness: AppGlassiness? = null,
): Modifier = composed {
    val shape = RoundedCornerShape(cornerRadius)
    // An explicit argument overrides the ambient level; passing null means whatever
    // LocalGlassiness provides is used.
    val resolvedGlassiness = glassiness ?: LocalGlassiness.current
    val palette = LocalPillboxPalette.current
    val dark = LocalPillboxDark.current
    glass(shape, resolvedGlassiness, palette, dark)
}

fun Modifier.glassCapsule(glassiness: AppGlassiness? = null): Modifier = composed {
    // Percent-based corners at 50 percent of the smaller side give fully round ends at any height.
    val shape = RoundedCornerShape(50)
    val resolvedGlassiness = glassiness ?: LocalGlassiness.current
    val palette = LocalPillboxPalette.current
    val dark = LocalPillboxDark.current
    glass(shape, resolvedGlassiness, palette, dark)
}

fun Modifier.glassCircle(glassiness: AppGlassiness? = null): Modifier = composed {
    val shape = CircleShape
    val resolvedGlassiness = glassiness ?: LocalGlassiness.current
    val palette = LocalPillboxPalette.current
    val dark = LocalPillboxDark.current
    glass(shape, resolvedGlassiness, palette, dark)
}

private fun Modifier.glass(
    shape: Shape,
    glass: AppGlassiness,
    palette: ThemePalette,
    dark: Boolean,
): Modifier {
    // Fill alpha rises with glassiness and is much lower in dark mode; for example, regular gives
    // 0.72 in light and 0.22 in dark.
    val base = when (glass) {
        AppGlassiness.translucent -> if (dark) 0.12f else 0.55f
        AppGlassiness.regular -> if (dark) 0.22f else 0.72f
        AppGlassiness.frosted -> if (dark) 0.42f else 0.88f
    }
    val fillColor = palette.mist.copy(alpha = base)
    // The shadow is applied before clip so it is not trimmed to the shape; clip = false leaves
    // clipping to the following clip, which bounds the fill and border.
    return shadow(
        elevation = 8.dp,
        shape = shape,
        clip = false,
        ambientColor = palette.foreground.copy(alpha = 0.08f),
        spotColor = palette.accent.copy(alpha = 0.06f),
    )
        .clip(shape)
        .background(fillColor, shape)
        .border(
            0.5.dp,
            palette.foreground.copy(alpha = if (dark) 0.12f else 0.08f),
            shape,
        )
}

/** Chip colour for a medicine-label colour name; unknown names fall back to sage. */
fun medicineLabelColor(name: String): Color = when (name) {
    "sage" -> Color(0xFF2EB861)
    "mint" -> Color(0xFF05C79E)
    "sky" -> Color(0xFF1F85FA)
    "indigo" -> Color(0xFF4047D1)
    "plum" -> Color(0xFF9E2985)
    "rose" -> Color(0xFFF22E6B)
    "blush" -> Color(0xFFFA739E)
    "clay" -> Color(0xFFDB2E33)
    "peach" -> Color(0xFFFF9452)
    "coral" -> Color(0xFFFF6138)
    "amber" -> Color(0xFFFAB20D)
    "honey" -> Color(0xFFEBC714)
    "moss" -> Color(0xFF669429)
    "teal" -> Color(0xFF00ADC7)
    "slate" -> Color(0xFF61758F)
    "lilac" -> Color(0xFF9452F2)
    else -> Color(0xFF2EB861)
}

/**
 * Passes the receiver's name to medicineLabelColor, so any name without a matching branch there
 * gets the sage colour.
 */
fun MedicineLabelColor.toComposeColor(): Color = medicineLabelColor(name)
