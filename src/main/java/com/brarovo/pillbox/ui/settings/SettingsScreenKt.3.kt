package com.brarovo.pillbox.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.brarovo.pillbox.R
import com.brarovo.pillbox.data.prefs.AppTextSize
import com.brarovo.pillbox.ui.theme.AppBackgroundStyleId
import com.brarovo.pillbox.ui.theme.AppGlassiness
import com.brarovo.pillbox.ui.theme.AppThemeId

// Helpers that turn settings enum values into their localized display titles.
@Composable
internal fun glassTitle(
    glassiness: AppGlassiness,
): String =
    stringResource(
        when (glassiness) {
            // The when has no else branch, so it must cover every enum value; adding a constant
            // stops compilation until it gets a title here.
            AppGlassiness.translucent -> R.string.glass_translucent
            AppGlassiness.regular -> R.string.glass_regular
            AppGlassiness.frosted -> R.string.glass_frosted
        },
    )

/**
 * Callable only during composition, since stringResource reads the current configuration, so the
 * title follows the active locale.
 */
@Composable
internal fun textSizeTitle(size: AppTextSize): String =
    stringResource(
        when (size) {
            AppTextSize.system -> R.string.text_size_system
            AppTextSize.small -> R.string.text_size_small
            AppTextSize.medium -> R.string.text_size_medium
            AppTextSize.large -> R.string.text_size_large
            AppTextSize.extraLarge -> R.string.text_size_extra_large
            AppTextSize.accessibility -> R.string.text_size_accessibility
        },
    )

/**
 * Private, so theme titles are shown only from this file; every AppThemeId needs a branch for the
 * same reason as above.
 */
@Composable
private fun themeTitle(id: AppThemeId): String =
    stringResource(
        when (id) {
            AppThemeId.care -> R.string.theme_care
            AppThemeId.meadow -> R.string.theme_meadow
            AppThemeId.ocean -> R.string.theme_ocean
            AppThemeId.sunset -> R.string.theme_sunset
            AppThemeId.lavender -> R.string.theme_lavender
            AppThemeId.blossom -> R.string.theme_blossom
            AppThemeId.sand -> R.string.theme_sand
            AppThemeId.forest -> R.string.theme_forest
            AppThemeId.dusk -> R.string.theme_dusk
            AppThemeId.aurora -> R.string.theme_aurora
            AppThemeId.coral -> R.string.theme_coral
            AppThemeId.plum -> R.string.theme_plum
        },
    )

@Composable
private fun backgroundTitle(id: AppBackgroundStyleId): String =
    stringResource(
        when (id) {
            AppBackgroundStyleId.softOrbs -> R.string.bg_soft_orbs
            // This aurora is a background style, separate from AppThemeId.aurora, and has its own
            // bg_aurora string.
            AppBackgroundStyleId.aurora -> R.string.bg_aurora
            AppBackgroundStyleId.pulse -> R.string.bg_pulse
            AppBackgroundStyleId.scatter -> R.string.bg_scatter
            AppBackgroundStyleId.ribbons -> R.string.bg_ribbons
            AppBackgroundStyleId.horizon -> R.string.bg_horizon
            AppBackgroundStyleId.capsules -> R.string.bg_capsules
            AppBackgroundStyleId.helix -> R.string.bg_helix
        },
    )
