package com.brarovo.pillbox.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brarovo.pillbox.ui.theme.LocalPillboxPalette
import com.brarovo.pillbox.ui.theme.PillboxIcon
import com.brarovo.pillbox.ui.theme.glassSurface

@Composable
fun SettingsSection(
    title: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            title,
            color = LocalPillboxPalette.current.muted,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(horizontal = 8.dp)
        )
        // Content runs in this Column's scope, so each child it emits also gets the 10.dp spacing.
        content()
    }
}

@Composable
fun SettingsSectionCard(content: @Composable ColumnScope.() -> Unit) {
    // Padding comes after glassSurface, so it insets the rows inside the surface rather than
    // adding space outside it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .glassSurface(26.dp)
            .padding(horizontal = 4.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = content,
    )
}

/**
 * The same enabled flag drives both the click handler and the label, so a disabled row ignores
 * taps and also renders as disabled.
 */
@Composable
internal fun SettingsNavRow(icon: PillboxIcon, label: String, onClick: () -> Unit, highlighted: Boolean = true, enabled: Boolean = true) = Box(Modifier.clickable(enabled = enabled, onClick = onClick)) { SettingsRowLabel(icon, label, highlighted, enabled = enabled) }
