package com.brarovo.pillbox.ui.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brarovo.pillbox.R
import com.brarovo.pillbox.ui.theme.AppGlassiness
import com.brarovo.pillbox.ui.theme.ThemePalette
import kotlin.math.roundToInt

/**
 * Holds this section's inputs and can be passed wherever a ColumnScope content lambda is expected.
 */
private class ThemeSettingsGlassinessSection(
    val glass: AppGlassiness,
    val palette: ThemePalette,
    val viewModel: SettingsViewModel,
) : @Composable ColumnScope.() -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        SettingsSectionCard {
            Column(
                modifier = Modifier
                    .padding(horizontal = 14.dp)
                    .padding(top = 14.dp, bottom = 4.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Keyed on glass.raw, so the local position resets when the stored level changes.
                // During a drag only this local float moves; the view model is written once, at
                // drag end.
                var sliderValue by remember(glass.raw) { mutableFloatStateOf(glass.raw.toFloat()) }
                // Follows the rounded live value, so the title switches levels mid-drag, e.g. 1.6
                // shows level 2 before release.
                Text(
                    glassTitle(AppGlassiness.fromRaw(sliderValue.roundToInt())),
                    color = palette.accent,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // steps = 0 keeps the drag continuous; the snap to 0, 1 or 2 happens only on
                // release. roundToInt rounds halves up, so 0.5 becomes 1 and 1.5 becomes 2.
                Slider(
                    value = sliderValue,
                    onValueChange = { sliderValue = it },
                    valueRange = 0f..2f,
                    steps = 0,
                    onValueChangeFinished = {
                        // Snap to the nearest glassiness level once the drag ends
                        val snapped = sliderValue.roundToInt().coerceIn(0, 2)
                        sliderValue = snapped.toFloat()
                        viewModel.setGlass(AppGlassiness.fromRaw(snapped))
                    },
                    colors = SliderDefaults.colors(
                        thumbColor = palette.accent,
                        activeTrackColor = palette.accent,
                        inactiveTrackColor = palette.muted.copy(alpha = 0.25f),
                    ),
                )
                // The labels sit at the start and end of the track, matching values 0 and 2.
                Box(Modifier.fillMaxWidth()) {
                    Text(
                        stringResource(R.string.glass_translucent),
                        Modifier.align(Alignment.CenterStart),
                        color = palette.muted,
                        fontSize = 11.sp,
                    )
                    Text(
                        stringResource(R.string.glass_frosted),
                        Modifier.align(Alignment.CenterEnd),
                        color = palette.muted,
                        fontSize = 11.sp,
                    )
                }
            }
            SettingsFooterText(stringResource(R.string.settings_glassiness_footer))
        }
    }
}
