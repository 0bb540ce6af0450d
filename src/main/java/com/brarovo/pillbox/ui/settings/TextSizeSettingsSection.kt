package com.brarovo.pillbox.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brarovo.pillbox.R
import com.brarovo.pillbox.data.prefs.AppTextSize
import com.brarovo.pillbox.ui.theme.PillboxIcon
import com.brarovo.pillbox.ui.theme.PillboxIconImage
import com.brarovo.pillbox.ui.theme.ThemePalette

import kotlin.math.roundToInt

internal class TextSizeSettingsSection(
    private val appName: String,
    private val textSize: AppTextSize,
    private val palette: ThemePalette,
    private val viewModel: SettingsViewModel,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        SettingsSectionCard {
            // Slider state is keyed on the stored raw value, so a committed or external change
            // resets the local position.
            Column(
                Modifier
                    .padding(horizontal = 14.dp)
                    .padding(top = 14.dp, bottom = 4.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Live preview while dragging.
                val slider = remember(textSize.raw) { mutableFloatStateOf(textSize.raw.toFloat()) }
                // Title follows the uncommitted slider position rounded to the nearest step, so it
                // changes during a drag; 2.6 shows step 3 even though nothing is saved yet.
                Text(
                    textSizeTitle(AppTextSize.fromRaw(slider.floatValue.roundToInt())),
                    color = palette.accent,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The smaller icon (16dp) sits at the low end and the larger one (22dp) at the
                    // high end.
                    PillboxIconImage(PillboxIcon.TextSize, size = 16.dp, tint = palette.muted)
                    // The value moves continuously while dragging; on release it is rounded and
                    // clamped to 0..5, the thumb snaps there and only then is it saved, so
                    // releasing at 3.4 stores 3.
                    Slider(
                        value = slider.floatValue,
                        onValueChange = { slider.floatValue = it },
                        // Snap to the 6 steps but only commit on release.
                        onValueChangeFinished = {
                            val raw = slider.floatValue.roundToInt().coerceIn(0, 5)
                            slider.floatValue = raw.toFloat()
                            viewModel.setTextSize(AppTextSize.fromRaw(raw))
                        },
                        valueRange = 0f..5f,
                        modifier = Modifier.weight(1f),
                        colors = SliderDefaults.colors(
                            thumbColor = palette.accent,
                            activeTrackColor = palette.accent,
                            inactiveTrackColor = palette.muted.copy(alpha = 0.25f),
                        ),
                    )
                    PillboxIconImage(PillboxIcon.TextSize, size = 22.dp, tint = palette.muted)
                }
            }
            // Footer sits outside the padded column.
            SettingsFooterText(stringResource(R.string.text_size_footer, appName))
        }
    }
}
