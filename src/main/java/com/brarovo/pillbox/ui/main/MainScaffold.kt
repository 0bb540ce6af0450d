/*
 * Builds the main screen: a themed background holding a four-tab scaffold with a glass tab bar and
 * a separate round add button. MainScaffold keeps the selected tab index and reads the background
 * style and the active profile's read-only flag from MainChromeViewModel. It then shows one of
 * four screens for that index and passes navigation out through its callback parameters. Add and
 * edit actions check the read-only flag and either forward the callback or raise one shared alert
 * flag. PillboxGlassTabBar only reports taps, so MainScaffold owns the selection state.
 */
package com.brarovo.pillbox.ui.main

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.brarovo.pillbox.R
import com.brarovo.pillbox.ui.journal.JournalScreen
import com.brarovo.pillbox.ui.medicines.MedicinesScreen
import com.brarovo.pillbox.ui.settings.SettingsScreen
import com.brarovo.pillbox.ui.theme.AppBackgroundStyleId
import com.brarovo.pillbox.ui.theme.LocalPillboxPalette
import com.brarovo.pillbox.ui.theme.PillboxIcon
import com.brarovo.pillbox.ui.theme.PillboxIconImage
import com.brarovo.pillbox.ui.theme.PillboxScreenBackground
import com.brarovo.pillbox.ui.theme.glassCapsule
import com.brarovo.pillbox.ui.theme.glassCircle
import com.brarovo.pillbox.ui.today.TodayScreen

@Composable
fun MainScaffold(
    onAddMedicine: () -> Unit,
    onEditMedicine: (Int) -> Unit,
    onOpenDose: (Int, Long) -> Unit,
    onOpenDoseSlot: (Long) -> Unit,
    onOpenProfiles: () -> Unit,
    onOpenTheme: () -> Unit,
    onOpenTextSize: () -> Unit,
    onReplayOnboarding: () -> Unit,
    model: MainChromeViewModel = hiltViewModel()
) {
    // rememberSaveable keeps the tab index across configuration changes and saved-state
    // restoration; 0 opens Today, and 0 to 3 match the indices in the tab bar's list.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    val backgroundStyle by model.backgroundStyle.collectAsState()
    // Both values are delegated State, so each read inside a click lambda below gets the current
    // value at click time, not the value from when the lambda was built.
    val isReadOnly by model.activeProfileReadOnly.collectAsState()
    // Plain remember means an open alert is not restored after recreation, unlike the tab; one
    // flag serves the add button, medicine editing and blocked adds on the medicines tab.
    val showReadOnlyAlert = remember { mutableStateOf(false) }

    // The raw style value from the model is turned into a style id by AppBackgroundStyleId.fromRaw
    // on every recomposition.
    PillboxScreenBackground(
        style = AppBackgroundStyleId.fromRaw(backgroundStyle)
    ) {
        // A transparent container lets the PillboxScreenBackground show through behind the tabs
        // and the bar.
        Scaffold(
            containerColor = Color.Transparent,
            bottomBar = {
                PillboxGlassTabBar(
                    selected = tab,
                    onSelect = { tab = it },
                    onAddClick = {
                        // A read-only profile cannot add medicines; explain why instead.
                        if (isReadOnly) showReadOnlyAlert.value = true
                        else onAddMedicine()
                    }
                )
            }
        ) { padding ->
            Box(Modifier.fillMaxSize().padding(padding)) {
                // Any index other than 0, 1 or 2 falls to Settings, so 3 and any unexpected saved
                // value both show Settings.
                when (tab) {
                    0 -> TodayScreen(
                        onOpenDose = onOpenDose,
                        onOpenDoseAt = onOpenDoseSlot
                    )
                    // Editing goes through the same read-only check as the bar's add button, and
                    // the screen also gets a disabled flag plus a callback for taps on its
                    // disabled add control.
                    1 -> MedicinesScreen(
                        onEditMedicine = {
                            if (isReadOnly) showReadOnlyAlert.value = true
                            else onEditMedicine(it)
                        },
                        addDisabled = isReadOnly,
                        onBlockedAddClick = { showReadOnlyAlert.value = true }
                    )
                    // Journal shares the dose-opening callback with Today, which also gets the
                    // slot-based opener.
                    2 -> JournalScreen(onOpenDose = onOpenDose)
                    else -> SettingsScreen(
                        onOpenProfiles = onOpenProfiles,
                        onOpenTheme = onOpenTheme,
                        onOpenTextSize = onOpenTextSize,
                        onReplayOnboarding = onReplayOnboarding
                    )
                }
            }
        }
    }

    // The dialog is outside the background block; dismissing it or pressing OK clears the flag.
    if (showReadOnlyAlert.value) {
        AlertDialog(
            onDismissRequest = { showReadOnlyAlert.value = false },
            title = { Text(stringResource(R.string.read_only_profile_title)) },
            text = { Text(stringResource(R.string.read_only_profile_message)) },
            confirmButton = {
                TextButton(onClick = { showReadOnlyAlert.value = false }) {
                    Text(stringResource(R.string.action_ok))
                }
            }
        )
    }
}

@Composable
private fun PillboxGlassTabBar(
    selected: Int,
    onSelect: (Int) -> Unit,
    onAddClick: () -> Unit
) {
    val pal = LocalPillboxPalette.current
    // Each triple pairs the index passed to onSelect with an icon and a label resource; list order
    // sets left-to-right order and must match the when in MainScaffold.
    val labels = listOf(
        Triple(0, PillboxIcon.TabToday, R.string.tab_today),
        Triple(1, PillboxIcon.TabMedicines, R.string.tab_medicines),
        Triple(2, PillboxIcon.TabJournal, R.string.tab_journal),
        Triple(3, PillboxIcon.TabSettings, R.string.tab_settings)
    )
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the capsule all the width left after the 56 dp add button and the 12 dp
        // gap.
        Row(
            modifier = Modifier
                .weight(1f)
                .glassCapsule()
                .padding(horizontal = 4.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            labels.forEach { (index, icon, labelRes) ->
                val accent = if (selected == index) pal.accent else pal.muted
                // Equal weights split the capsule into four equal columns, and clickable covers
                // the whole column, not just the icon.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .clickable { onSelect(index) }
                        .padding(vertical = 2.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    PillboxIconImage(icon, tint = accent, size = 24.dp)
                    // At 10 sp, a label is limited to one line and ends in an ellipsis when too
                    // long, so the bar height stays fixed.
                    Text(
                        stringResource(labelRes),
                        color = accent,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Medium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
        // The add button is not a tab and never changes selection; it only calls onAddClick, which
        // MainScaffold gates on read-only.
        Box(
            modifier = Modifier
                .size(56.dp)
                .glassCircle()
                .clickable(onClick = onAddClick),
            contentAlignment = Alignment.Center
        ) {
            // This icon gets its content description from the tab_add string.
            PillboxIconImage(
                PillboxIcon.TabAdd,
                tint = pal.foreground,
                size = 26.dp,
                contentDescription = stringResource(R.string.tab_add)
            )
        }
    }
}
