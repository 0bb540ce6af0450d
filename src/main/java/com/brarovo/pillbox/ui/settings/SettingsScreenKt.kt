package com.brarovo.pillbox.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.brarovo.pillbox.R
import com.brarovo.pillbox.ui.theme.AppBackgroundStyleId
import com.brarovo.pillbox.ui.theme.AppGlassiness
import com.brarovo.pillbox.ui.theme.AppThemeId
import com.brarovo.pillbox.ui.theme.LocalPillboxPalette
import com.brarovo.pillbox.ui.theme.PillboxScreenBackground

/**
 * Theme sub-screen of settings. It has four sections, each built from one setting held by the
 * model.
 */
@Composable
fun ThemeSettingsScreen(
    onBack: () -> Unit,
    model: SettingsViewModel = hiltViewModel()
) {
    val palette = LocalPillboxPalette.current
    // Each setting is collected as Compose state, so a change to any of them recomposes this
    // screen with the new value.
    val appearance by model.appearance.collectAsState()
    val themeId by model.appTheme.collectAsState()
    val bgId by model.backgroundStyle.collectAsState()
    val glassiness by model.glassiness.collectAsState()

    // Settings are held as raw values and turned into typed ids here. Appearance is the one passed
    // down raw.
    val theme = AppThemeId.fromRaw(themeId)
    val bg = AppBackgroundStyleId.fromRaw(bgId)
    val glass = AppGlassiness.fromRaw(glassiness)
    val appName = stringResource(R.string.app_name)

    // The screen is drawn on the chosen background, so a newly picked style shows here at once.
    PillboxScreenBackground(bg) {
        Column(
            modifier = Modifier.fillMaxSize().navigationBarsPadding(),
        ) {
            SubSettingsTopBar(stringResource(R.string.settings_theme), onBack)

            // Only this inner column scrolls, so the top bar stays fixed. The outer
            // navigationBarsPadding keeps the last section clear of the navigation bar.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 22.dp)
                    .padding(top = 8.dp, bottom = 32.dp),
                verticalArrangement = Arrangement.spacedBy(18.dp),
            ) {
                // Appearance
                SettingsSection(title = stringResource(R.string.settings_appearance)) {
                    ThemeAppearanceContent(model, appName, appearance)
                }

                // Glassiness
                SettingsSection(title = stringResource(R.string.settings_glassiness)) {
                    ThemeGlassinessContent(glass, palette, model)
                }

                // Theme
                SettingsSection(title = stringResource(R.string.settings_theme_colors)) {
                    ThemeColorsContent(theme, model)
                }

                // Background
                SettingsSection(title = stringResource(R.string.settings_background)) {
                    ThemeBackgroundContent(bg, model)
                }
            }
        }
    }
}
