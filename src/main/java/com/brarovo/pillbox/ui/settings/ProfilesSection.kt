package com.brarovo.pillbox.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brarovo.pillbox.R
import com.brarovo.pillbox.domain.CareProfile
import com.brarovo.pillbox.ui.theme.PillboxIcon
import com.brarovo.pillbox.ui.theme.PillboxIconImage
import com.brarovo.pillbox.ui.theme.ThemePalette

/**
 * Lists every profile as a row: tapping a row selects it, the active profile gets a badge, and
 * deletable profiles get a trash button.
 */
@Composable
internal fun ColumnScope.ProfilesSection(
    profiles: List<CareProfile>,
    viewModel: ProfilesViewModel,
    palette: ThemePalette,
    activeId: Int,
    pendingDelete: MutableState<CareProfile?>,
) {
    SettingsSectionCard {
        profiles.forEach { p ->
            val label = p.name.ifBlank { stringResource(R.string.profile_default_name) }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { viewModel.select(p.id) }
                    .padding(horizontal = 14.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1 gives the name all the free width, which pushes the badge and trash
                // button to the row's end.
                Text(
                    label,
                    modifier = Modifier.weight(1f),
                    color = palette.foreground,
                    fontWeight = FontWeight.Medium,
                )
                if (p.id == activeId) {
                    Text(
                        stringResource(R.string.profile_active),
                        color = palette.accent,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.padding(end = 8.dp),
                    )
                }
                // The only remaining profile and the profile with id 1 can't be deleted.
                if (profiles.size > 1 && p.id != 1) {
                    // The 44dp box gives the 18dp icon a larger touch target. A tap only sets
                    // pendingDelete; it neither selects the row nor deletes anything.
                    Box(
                        modifier = Modifier
                            .size(44.dp)
                            .clickable { pendingDelete.value = p },
                        contentAlignment = Alignment.Center,
                    ) {
                        PillboxIconImage(PillboxIcon.Trash, size = 18.dp, tint = palette.danger)
                    }
                }
            }
        }
    }
}
