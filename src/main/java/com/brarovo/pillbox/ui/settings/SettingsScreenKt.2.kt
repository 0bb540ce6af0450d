package com.brarovo.pillbox.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.brarovo.pillbox.R
import com.brarovo.pillbox.domain.CareProfile
import com.brarovo.pillbox.ui.theme.LocalPillboxPalette
import com.brarovo.pillbox.ui.theme.PillboxScreenBackground

/**
 * Lists care profiles and lets the user add one or delete one, each through a confirmation dialog
 * drawn on top of the screen content.
 */
@Composable
fun ProfilesScreen(
    onBack: () -> Unit,
    viewModel: ProfilesViewModel = hiltViewModel(),
) {
    val palette = LocalPillboxPalette.current
    val profiles by viewModel.profiles.collectAsState()
    val activeId by viewModel.activeId.collectAsState()
    var showAdd by remember { mutableStateOf(false) }
    var newName by remember { mutableStateOf("") }
    // Null means no delete dialog is shown; the list sets it to the profile the user chose to
    // delete.
    var pendingDelete by remember { mutableStateOf<CareProfile?>(null) }

    PillboxScreenBackground {
        Column(
            Modifier
                .fillMaxSize()
                .navigationBarsPadding(),
        ) {
            SubSettingsTopBar(stringResource(R.string.settings_profiles), onBack)
            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 22.dp)
                    .padding(top = 8.dp, bottom = 32.dp),
                verticalArrangement = Arrangement.spacedBy(18.dp),
            ) {
                SettingsSection(title = stringResource(R.string.profiles_section_list)) {
                    // The list never deletes directly; it only sets pendingDelete, so each delete
                    // goes through the dialog below.
                    ProfilesListContent(profiles, viewModel, palette, activeId, { pendingDelete = it })
                }

                SettingsSection(title = stringResource(R.string.profiles_section_actions)) {
                    ProfilesActionsContent { showAdd = it }
                }
            }
        }
    }

    // Every way out of this dialog clears newName, so it always opens with an empty field.
    if (showAdd) {
        AlertDialog(
            onDismissRequest = {
                showAdd = false
                newName = ""
            },
            title = { Text(stringResource(R.string.profile_add)) },
            text = {
                TextField(
                    value = newName,
                    onValueChange = { newName = it },
                    placeholder = { Text(stringResource(R.string.profile_name)) },
                    singleLine = true,
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.create(newName)
                    newName = ""
                    showAdd = false
                }) { Text(stringResource(R.string.action_save)) }
            },
            dismissButton = {
                TextButton(onClick = {
                    showAdd = false
                    newName = ""
                }) { Text(stringResource(R.string.action_cancel)) }
            },
        )
    }

    // A local copy lets Kotlin smart-cast the delegated state to non-null. The button lambdas also
    // keep the profile this dialog was opened for, even if pendingDelete changes later.
    val deleting = pendingDelete
    if (deleting != null) {
        AlertDialog(
            onDismissRequest = { pendingDelete = null },
            title = { Text(stringResource(R.string.delete_profile_title, deleting.name)) },
            text = { Text(stringResource(R.string.delete_profile_message)) },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.delete(deleting.id)
                    pendingDelete = null
                }) { Text(stringResource(R.string.action_delete)) }
            },
            dismissButton = {
                TextButton(onClick = { pendingDelete = null }) {
                    Text(stringResource(R.string.action_cancel))
                }
            },
        )
    }
}
