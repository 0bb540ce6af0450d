package com.brarovo.pillbox.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brarovo.pillbox.R
import com.brarovo.pillbox.data.prefs.ColorAppearance
import com.brarovo.pillbox.ui.theme.LocalPillboxPalette

// Unknown minute values fall back to the "off" label.
@Composable
private fun missedDoseReminderOptionLabel(minutes: Int): String =
    when (minutes) {
        0 -> stringResource(R.string.settings_missed_dose_reminders_option_off)
        30 -> stringResource(R.string.settings_missed_dose_reminders_option_30)
        60 -> stringResource(R.string.settings_missed_dose_reminders_option_60)
        120 -> stringResource(R.string.settings_missed_dose_reminders_option_120)
        else -> stringResource(R.string.settings_missed_dose_reminders_option_off)
    }

// Segmented control that picks the colour appearance.
@Composable
private fun AppearanceSegmented(
    appearance: ColorAppearance,
    onSelected: (ColorAppearance) -> Unit,
) {
    val palette = LocalPillboxPalette.current
    // List order sets the left-to-right order of the segments.
    val options =
        listOf(
            ColorAppearance.system to stringResource(R.string.settings_appearance_system),
            ColorAppearance.light to stringResource(R.string.settings_appearance_light),
            ColorAppearance.dark to stringResource(R.string.settings_appearance_dark),
        )
    // Modifier order matters here: clipping before the background gives the 0.08 tint rounded
    // corners, and the trailing 2.dp padding insets the segments so a 2dp rim of track shows
    // around them.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp)
                .padding(top = 14.dp, bottom = 4.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(palette.foreground.copy(alpha = 0.08f))
                .padding(2.dp),
        verticalAlignment = Alignment.Top,
    ) {
        for ((option, label) in options) {
            val selected = appearance == option
            // Each segment takes weight 1f, so the three share the width equally. Clipping before
            // background and clickable keeps both the fill and the ripple inside the 8dp corners,
            // and padding after clickable keeps the padded area tappable.
            Text(
                text = label,
                modifier =
                    Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(8.dp))
                        .background(
                            if (selected) {
                                palette.mist.copy(alpha = 0.95f)
                            } else {
                                // Unselected segments stay transparent so the track tint shows
                                // through.
                                Color.Transparent
                            },
                        ).clickable { onSelected(option) }
                        .padding(vertical = 8.dp),
                textAlign = TextAlign.Center,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                color = if (selected) palette.foreground else palette.muted,
            )
        }
    }
}
