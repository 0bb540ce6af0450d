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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import com.brarovo.pillbox.ui.theme.AppBackgroundStyleId
import com.brarovo.pillbox.ui.theme.LocalPillboxPalette
import com.brarovo.pillbox.ui.theme.PillboxScreenBackground

// Draws the grid of selectable app background styles, in rows of three,
// each shown as a tile with a preview and its title.
@Composable
private fun BackgroundGrid(
    selected: AppBackgroundStyleId,
    onSelect: (AppBackgroundStyleId) -> Unit,
) {
    val p = LocalPillboxPalette.current
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Rows follow the enum's declaration order. When the count isn't a multiple of three, the
        // last row holds the remaining one or two styles.
        AppBackgroundStyleId.entries.chunked(3).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                row.forEach { id ->
                    val isSelected = selected == id
                    // Modifier order matters here. Clip comes before background and clickable so
                    // the fill and the press ripple stay inside the rounded corners. Padding comes
                    // last so the whole tile, not just its content, takes clicks.
                    Column(
                        modifier =
                            Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(14.dp))
                                .background(
                                    p.canvasBase.copy(
                                        alpha = if (isSelected) 0.95f else 0.55f,
                                    ),
                                )
                                .border(
                                    width = if (isSelected) 1.5.dp else 0.dp,
                                    color = if (isSelected) p.accent.copy(alpha = 0.55f) else Color.Transparent,
                                    shape = RoundedCornerShape(14.dp),
                                )
                                .clickable { onSelect(id) }
                                .padding(vertical = 10.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Padding is applied before clip and border, so the preview, its clipping
                        // and its outline are all inset 8.dp from the tile's sides. The full 56.dp
                        // stays as height because only horizontal padding is used.
                        Box(
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .height(56.dp)
                                    .padding(horizontal = 8.dp)
                                    .clip(RoundedCornerShape(12.dp))
                                    .border(
                                        width = if (isSelected) 2.dp else 1.dp,
                                        color = if (isSelected) p.accent.copy(alpha = 0.9f) else Color.White.copy(alpha = 0.35f),
                                        shape = RoundedCornerShape(12.dp),
                                    ),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            PillboxScreenBackground(appBackgroundStyle = id, preview = true)
                        }
                        // Limited to one line, so a long title is cut off rather than making its
                        // tile taller than the others in the row.
                        Text(
                            text = backgroundTitle(id),
                            color = if (isSelected) p.accent else p.muted,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium,
                            maxLines = 1,
                        )
                    }
                }
                // Fill the last row so its tiles keep the same width as the others
                repeat(3 - row.size) {
                    // With one tile in the last row, two spacers take the other two thirds.
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}
