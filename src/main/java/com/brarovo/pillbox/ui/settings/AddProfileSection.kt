package com.brarovo.pillbox.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.brarovo.pillbox.R
import com.brarovo.pillbox.ui.theme.PillboxIcon

@Composable
internal fun ColumnScope.AddProfileSection(showAdd: MutableState<Boolean>) {
    SettingsSectionCard {
        // A tap only sets showAdd to true; whoever owns that state decides what appears.
        SettingsNavRow(
            icon = PillboxIcon.AddCircle,
            label = stringResource(R.string.profile_add),
            onClick = { showAdd.value = true },
            false,
        )
    }
}
