package com.brarovo.pillbox.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.brarovo.pillbox.R
import com.brarovo.pillbox.data.prefs.AppTextSize
import com.brarovo.pillbox.ui.theme.AppBackgroundStyleId
import com.brarovo.pillbox.ui.theme.LocalPillboxPalette
import com.brarovo.pillbox.ui.theme.PillboxScreenBackground

// Text size settings: a preview section and the text size options, over the chosen background.
@Composable
fun TextSizeSettingsScreen(
    onBack: () -> Unit,
    model: SettingsViewModel = hiltViewModel(),
) {
    val p = LocalPillboxPalette.current
    // The preferences are collected as raw values and mapped through fromRaw on each
    // recomposition, so a change from anywhere updates this screen.
    val textSizeRaw by model.textSize.collectAsState()
    val textSize = AppTextSize.fromRaw(textSizeRaw)
    val backgroundRaw by model.backgroundStyle.collectAsState()
    val backgroundStyle = AppBackgroundStyleId.fromRaw(backgroundRaw)
    // The app name is resolved here, in composable scope, and handed to the picker as a plain
    // string.
    val appName = stringResource(R.string.app_name)

    // The background follows the stored style, so a style change redraws this screen too.
    PillboxScreenBackground(backgroundStyle) {
        Column(
            Modifier.fillMaxSize().navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            SubSettingsTopBar(stringResource(R.string.settings_text_size), onBack)

            // Only this inner column scrolls, so the top bar above it stays in place while the
            // sections move.
            Column(
                Modifier.fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 22.dp)
                    .padding(top = 8.dp, bottom = 32.dp),
                verticalArrangement = Arrangement.spacedBy(18.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                SettingsSection(stringResource(R.string.text_size_preview_header)) {
                    TextSizePreview(p)
                }

                SettingsSection(stringResource(R.string.settings_text_size)) {
                    Column(Modifier.padding(horizontal = 18.dp)) {
                        Text(
                            stringResource(R.string.settings_text_size),
                            color = p.ink,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        Spacer(Modifier.height(12.dp))
                        TextSizePicker(
                            appName = appName,
                            selected = textSize,
                            onSelect = { size ->
                                model.setTextSize(size.raw)
                            },
                        )
                    }
                }
            }
        }
    }
}
