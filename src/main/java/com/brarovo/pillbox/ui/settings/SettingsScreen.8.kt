package com.brarovo.pillbox.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brarovo.pillbox.ui.theme.AppThemeId
import com.brarovo.pillbox.ui.theme.LocalPillboxDark
import com.brarovo.pillbox.ui.theme.LocalPillboxPalette
import com.brarovo.pillbox.ui.theme.palette

// Lays out the themes in rows of three, drawing each swatch with its selection state.
@Composable
private fun ThemeGrid(
    selected: AppThemeId,
    onPick: (AppThemeId) -> Unit,
) {
    // The active palette, not the previewed one, colours the selected ring and unselected labels
    // so they stay readable on the current screen.
    val pillbox = LocalPillboxPalette.current
    // Every preview is built for the current light or dark mode.
    val dark = LocalPillboxDark.current
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // chunked(3) always yields full rows except possibly the last, e.g. 7 themes give rows of
        // 3, 3 and 1. The last row is padded by the spacers below.
        AppThemeId.entries.chunked(3).forEach { rowIds ->
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                rowIds.forEach { themeId ->
                    val p = palette(themeId, dark)
                    val isSelected = selected == themeId
                    // weight(1f) across three slots gives each swatch a third of the row width,
                    // less the two 12dp gaps. clip comes before background and clickable so both
                    // the fill and the ripple follow the rounded shape. padding comes last so it
                    // sits inside the clickable area.
                    Column(
                        modifier =
                            Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(14.dp))
                                .background(p.canvasBase.copy(alpha = if (isSelected) 0.95f else 0.55f))
                                .border(
                                    width = if (isSelected) 1.5.dp else 0.dp,
                                    color = if (isSelected) p.accent.copy(alpha = 0.55f) else Color.Transparent,
                                    shape = RoundedCornerShape(14.dp),
                                ).clickable { onPick(themeId) }
                                .padding(vertical = 10.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Box(
                            Modifier
                                .size(44.dp)
                                .clip(CircleShape)
                                .background(p.accent)
                                .border(
                                    width = if (isSelected) 2.5.dp else 1.dp,
                                    color = if (isSelected) pillbox.foreground.copy(alpha = 0.85f) else Color.White.copy(alpha = 0.35f),
                                    shape = CircleShape,
                                ),
                        )
                        // maxLines = 1 keeps a long title from growing its swatch taller than its
                        // neighbours.
                        Text(
                            themeTitle(themeId),
                            color = if (isSelected) p.accent else pillbox.muted,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium,
                            maxLines = 1,
                        )
                    }
                }
                // Fill the last row up to three slots so the swatches keep the same width.
                repeat(3 - rowIds.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}
