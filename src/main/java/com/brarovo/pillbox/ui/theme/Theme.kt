package com.brarovo.pillbox.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density

import com.brarovo.pillbox.R
import com.brarovo.pillbox.data.prefs.AppTextSize
import com.brarovo.pillbox.data.prefs.ColorAppearance

/**
 * These defaults apply only when read outside PillboxTheme. They match its default light `care`
 * theme.
 */
val LocalPillboxPalette = staticCompositionLocalOf { palette(AppThemeId.care, false) }
val LocalPillboxDark = staticCompositionLocalOf { false }
val LocalBackgroundStyle = staticCompositionLocalOf { AppBackgroundStyleId.softOrbs }
/** The user's glass-effect preference. Provided from [PillboxTheme]'s `glassiness` param. */
val LocalGlassiness = staticCompositionLocalOf { AppGlassiness.regular }

/** Heading face: Outfit SemiBold. */
val OutfitSemiBold = FontFamily(Font(R.font.outfit_semibold, FontWeight.SemiBold))

/**
 * Wraps content in the app theme.
 *
 * @param appTheme      which theme to render.
 * @param colorAppearance user color-appearance preference (system / light / dark); resolved to light vs
 *                    dark here so composables can read either the Material scheme or [LocalPillboxDark].
 * @param glassiness    how much background shows through the glass surfaces ([AppGlassiness]).
 *                    Provided via [LocalGlassiness].
 * @param textSize      user text-size preference; applied as the font scale of the ambient density
 *                    when [AppTextSize.fontScaleOrNull] is non-null.
 * @param backgroundStyle which shared backdrop to render ([AppBackgroundStyleId], default `softOrbs`).
 *                    Provided via [LocalBackgroundStyle].
 */
@Composable
fun PillboxTheme(
    appTheme: AppThemeId = AppThemeId.care,
    colorAppearance: ColorAppearance = ColorAppearance.system,
    glassiness: AppGlassiness = AppGlassiness.regular,
    textSize: AppTextSize = AppTextSize.system,
    backgroundStyle: AppBackgroundStyleId = AppBackgroundStyleId.softOrbs,
    content: @Composable () -> Unit,
) {
    val dark = when (colorAppearance) {
        ColorAppearance.system -> isSystemInDarkTheme()
        ColorAppearance.light -> false
        ColorAppearance.dark -> true
    }
    // One resolved `dark` value drives the palette, the Material scheme and LocalPillboxDark, so
    // the three always agree.
    val palette = palette(appTheme, dark)
    // Both schemes map the palette the same way except onPrimary, which is foreground in dark and
    // mist in light.
    val scheme = if (dark) {
        darkColorScheme(
            primary = palette.accent,
            onPrimary = palette.foreground,
            secondary = palette.glow,
            background = palette.canvasBase,
            onBackground = palette.foreground,
            surface = palette.mist,
            onSurface = palette.foreground,
            error = palette.danger,
        )
    } else {
        lightColorScheme(
            primary = palette.accent,
            onPrimary = palette.mist,
            secondary = palette.glow,
            background = palette.canvasBase,
            onBackground = palette.foreground,
            surface = palette.mist,
            onSurface = palette.foreground,
            error = palette.danger,
        )
    }
    // Text-size multiplier: replaces the font scale of the ambient density for the subtree.
    // null = inherit the ambient density unchanged.
    val ambientDensity = LocalDensity.current
    // Only the font scale changes; the pixel density is kept, so sp text grows while dp layout
    // does not. For example, a scale of 1.3 renders 16.sp text at 20.8 dp.
    val density = textSize.fontScaleOrNull()?.let { scale ->
        Density(ambientDensity.density, fontScale = scale)
    } ?: ambientDensity
    // These providers wrap MaterialTheme, so Material components and the content see the same
    // density, palette and dark flag.
    CompositionLocalProvider(
        LocalPillboxPalette provides palette,
        LocalPillboxDark provides dark,
        LocalGlassiness provides glassiness,
        LocalBackgroundStyle provides backgroundStyle,
        LocalDensity provides density,
    ) {
        // Default Typography is used, so text-size preferences act only through the density above.
        MaterialTheme(
            colorScheme = scheme,
            typography = Typography(),
            content = content,
        )
    }
}
