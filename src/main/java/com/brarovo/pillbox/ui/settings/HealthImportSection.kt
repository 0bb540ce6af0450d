package com.brarovo.pillbox.ui.settings

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brarovo.pillbox.R
import com.brarovo.pillbox.ui.theme.PillboxIcon
import com.brarovo.pillbox.ui.theme.ThemePalette

/**
 * Health data import row. It is disabled while an import runs or when health data is unavailable,
 * and in the unavailable case a note explains why.
 */
private class HealthImportSection(
    private val isHealthBusy: State<Boolean>,
    private val viewModel: SettingsViewModel,
    private val healthPermissionLauncher: ManagedActivityResultLauncher<Set<String>, Set<String>>,
    private val palette: ThemePalette,
    private val healthAvailable: State<Boolean>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // The remembered lambda gives the row the same callback across recompositions until one of
        // these keys changes.
        val onImport = remember(isHealthBusy, viewModel, healthPermissionLauncher) {
            { startHealthImport(viewModel, isHealthBusy, healthPermissionLauncher) }
        }
        SettingsNavRow(
            PillboxIcon.Restore, stringResource(R.string.settings_health_import),
            onImport, false,
            enabled = !isHealthBusy.value && healthAvailable.value,
        )
        SettingsFooterText(stringResource(R.string.settings_health_import_footer))
        if (!healthAvailable.value) {
            Text(
                stringResource(R.string.settings_health_unavailable), color = palette.muted,
                fontSize = 12.sp,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
            )
        }
    }
}
