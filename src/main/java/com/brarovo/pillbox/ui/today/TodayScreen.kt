/*
 * Shows the active profile's doses for today from TodayViewModel.uiState. The screen has a title,
 * profile chips when there is more than one profile, a summary card with taken and total counts,
 * and then one section per time slot. Opening a slot or a single dose goes out through
 * onOpenDoseAt and onOpenDose. Take, undo and profile selection go straight to the view model.
 * Everything sits in one verticalScroll Column rather than a lazy list, so every slot and
 * occurrence is composed at once.
 */
package com.brarovo.pillbox.ui.today

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.brarovo.pillbox.R
import com.brarovo.pillbox.domain.DoseOccurrence
import com.brarovo.pillbox.domain.DoseTimeSlot
import com.brarovo.pillbox.domain.formatTimeLabel
import com.brarovo.pillbox.domain.markLetter
import com.brarovo.pillbox.ui.components.DoseCardTrailing
import com.brarovo.pillbox.ui.components.DoseCardTrailingView
import com.brarovo.pillbox.ui.dose.DoseMark
import com.brarovo.pillbox.ui.journal.statusLabel
import com.brarovo.pillbox.ui.theme.LocalPillboxPalette
import com.brarovo.pillbox.ui.theme.glassCapsule
import com.brarovo.pillbox.ui.theme.glassSurface

/**
 * Today's dose slots of the active profile. onOpenDose receives a medicine id and the scheduled
 * time; onOpenDoseAt receives a slot's time.
 */
@Composable
fun TodayScreen(
    onOpenDose: (Int, Long) -> Unit,
    onOpenDoseAt: (Long) -> Unit,
    viewModel: TodayViewModel = hiltViewModel(),
) {
    // uiState is a StateFlow, because collectAsState is called without an initial value. Every
    // field read below comes from this single snapshot.
    val state by viewModel.uiState.collectAsState()
    val palette = LocalPillboxPalette.current

    // verticalScroll comes before the padding modifiers, so the 32dp bottom padding is part of the
    // scrolled content and only appears at the end of the scroll.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 22.dp)
            .padding(bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = stringResource(R.string.tab_today),
            style = MaterialTheme.typography.headlineMedium,
            color = palette.foreground,
            modifier = Modifier.padding(vertical = 8.dp),
        )
        // Profile chips only appear when there is another profile to switch to.
        if (state.profiles.size > 1) {
            // The chips scroll sideways, so a long list of profiles does not wrap or squeeze.
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // A chip is highlighted only when its id equals activeProfileId. If no id matches,
                // every chip is drawn plain. Tapping the selected chip still calls selectProfile.
                state.profiles.forEach { profile ->
                    val selected = profile.id == state.activeProfileId
                    Text(
                        text = profile.name,
                        color = if (selected) Color.White else palette.foreground,
                        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
                        modifier = (if (selected) Modifier.clip(RoundedCornerShape(50)).background(palette.accent) else Modifier.glassCapsule())
                            .clickable { viewModel.selectProfile(profile.id) }
                            .padding(horizontal = 15.dp, vertical = 8.dp),
                    )
                }
            }
        }

        Column(
            modifier = Modifier.fillMaxWidth().glassSurface(26.dp).padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Zero doses is checked first because takenCount == totalCount also holds at 0 of 0.
            // Without that order an empty day would show the all-marked title. For example, 3 of 3
            // gives all marked and 2 of 3 gives almost there.
            val title = when {
                state.totalCount == 0 -> R.string.today_empty_title
                state.takenCount == state.totalCount -> R.string.today_all_doses_marked
                else -> R.string.today_almost_there
            }
            Text(
                stringResource(title),
                style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.SemiBold),
                color = palette.foreground,
            )
            // The progress text and bar are only shown when there is at least one dose, so the bar
            // is never drawn for a 0 total.
            if (state.totalCount == 0) {
                Text(stringResource(R.string.today_empty_body), color = palette.muted)
            } else {
                // The format arguments go in order: taken count first, then total.
                Text(stringResource(R.string.today_progress, state.takenCount, state.totalCount), color = palette.muted)
                // progress comes from the view model and is passed as a lambda that reads the
                // state's value. The screen does not compute the fraction itself.
                LinearProgressIndicator(
                    progress = { state.progress },
                    modifier = Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(50)),
                    color = palette.success,
                    trackColor = palette.muted.copy(alpha = 0.2f),
                )
            }
        }

        // Slots are drawn in the order uiState gives them, without keys. onOpenDose is narrowed to
        // the medicine id and scheduled time, and take and undo pass the occurrence to the view
        // model unchanged.
        state.slots.forEach { slot ->
            TodaySlot(
                slot = slot,
                onOpenSlot = { onOpenDoseAt(slot.scheduledAtMillis) },
                onOpenDose = { onOpenDose(it.medicine.id, it.scheduledAtMillis) },
                onTake = viewModel::take,
                onUndo = viewModel::undo,
            )
        }
    }
}

/**
 * Draws one time slot: a header row with the time and an optional take-all pill, followed by one
 * card per occurrence. The time label and the pill both call onOpenSlot, so take-all does not mark
 * anything here. It only opens the slot screen.
 */
@Composable
private fun TodaySlot(
    slot: DoseTimeSlot,
    onOpenSlot: () -> Unit,
    onOpenDose: (DoseOccurrence) -> Unit,
    onTake: (DoseOccurrence) -> Unit,
    onUndo: (DoseOccurrence) -> Unit,
) {
    val palette = LocalPillboxPalette.current
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) makes the time label fill the row, so it leaves only the take-all pill's
            // width on the right and the tappable area stretches across that width.
            Text(
                formatTimeLabel(slot.scheduledAtMillis),
                style = MaterialTheme.typography.titleMedium.copy(fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Medium),
                color = palette.foreground,
                modifier = Modifier.weight(1f).clickable(onClick = onOpenSlot),
            )
            // Two or more open doses at one time can be handled together on the slot screen.
            if (slot.showsTakeAll) {
                Text(
                    stringResource(R.string.action_take_all),
                    color = palette.accent,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.glassCapsule().clickable(onClick = onOpenSlot)
                        .padding(horizontal = 15.dp, vertical = 8.dp),
                )
            }
        }
        // Inside each card, only the inner weighted Row opens the dose. The trailing control sits
        // beside it rather than inside, so tapping take or undo does not also open the dose.
        slot.occurrences.forEach { occurrence ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .glassSurface(22.dp)
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Row(
                    modifier = Modifier.weight(1f).clickable { onOpenDose(occurrence) },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    DoseMark(occurrence.medicine.markLetter(), occurrence.medicine.labelColor, size = 44.dp, cornerRadius = 14.dp, fontSize = 18f)
                    Column(Modifier.weight(1f)) {
                        Text(
                            occurrence.medicine.name,
                            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                            color = palette.foreground,
                        )
                        // As on the medicines list, the dosage is trimmed and empty parts are
                        // filtered out before joining. A blank dosage shows only the status label,
                        // with no leading separator.
                        Text(
                            listOf(occurrence.medicine.dosage.trim(), statusLabel(occurrence.status))
                                .filter { it.isNotEmpty() }.joinToString(" · "),
                            style = MaterialTheme.typography.bodySmall,
                            color = palette.muted,
                        )
                    }
                }
                // The trailing view gets the occurrence's status and the Auto mode. Both callbacks
                // close over this occurrence, so take or undo always act on the dose in this card.
                DoseCardTrailingView(
                    status = occurrence.status,
                    trailing = DoseCardTrailing.Auto,
                    onTake = { onTake(occurrence) },
                    onUndo = { onUndo(occurrence) },
                )
            }
        }
    }
}
