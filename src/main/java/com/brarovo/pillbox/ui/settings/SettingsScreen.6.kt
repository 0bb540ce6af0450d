package com.brarovo.pillbox.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.brarovo.pillbox.ui.theme.LocalPillboxPalette
import com.brarovo.pillbox.ui.theme.PillboxIcon
import com.brarovo.pillbox.ui.theme.PillboxIconImage

// Composables that draw a settings row with an icon, a label, an optional trailing slot
// and a chevron, and a settings row that adds a switch at its end.

@Composable
internal fun SettingsRowLabel(
    icon: PillboxIcon,
    label: String,
    showChevron: Boolean = false,
    trailing: (@Composable () -> Unit)? = null,
    enabled: Boolean = true,
) {
    val palette = LocalPillboxPalette.current
    // Disabled rows are drawn faded.
    val alpha = if (enabled) 1f else 0.4f
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // A fixed 28dp slot around the 22dp icon keeps labels aligned across rows.
        Box(Modifier.width(28.dp), contentAlignment = Alignment.Center) {
            PillboxIconImage(icon, size = 22.dp, color = palette.accent.copy(alpha = alpha))
        }
        // The weight lets the label take the space left by the icon, trailing slot and chevron.
        // Long labels wrap to two lines and then end in an ellipsis.
        Text(
            label,
            color = palette.foreground.copy(alpha = alpha),
            fontWeight = FontWeight.Medium,
            modifier = Modifier.weight(1f),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // Trailing content is drawn as given and is not faded when the row is disabled.
        if (trailing != null) trailing()
        if (showChevron) {
            PillboxIconImage(PillboxIcon.ChevronRight, size = 14.dp, color = palette.muted.copy(alpha = alpha))
        }
    }
}

@Composable
internal fun SettingsToggleRow(
    icon: PillboxIcon,
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    enabled: Boolean = true,
) {
    val palette = LocalPillboxPalette.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The weight gives the label row only the width the switch leaves. The label row fills its
        // maximum width, so without this it could push the switch out of view.
        Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            SettingsRowLabel(icon, label, enabled = enabled)
        }
        // This outer row has no padding of its own, so the end gap is set here.
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            enabled = enabled,
            colors = SwitchDefaults.colors(checkedTrackColor = palette.accent),
            modifier = Modifier.padding(end = 10.dp),
        )
    }
}
