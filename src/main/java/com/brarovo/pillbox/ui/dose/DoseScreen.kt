/*
 * Shows one scheduled dose, or every dose sharing one time slot, and lets the user act on it. Each
 * screen starts a load in DoseViewModel keyed by its arguments and then reads view model state:
 * occurrence or slot, isTaken, isUpdating, hidesActions, toastMessage and snoozeMinutes. The
 * layout is a weighted scrolling hero area above a fixed actions column. The action buttons pass a
 * pre-resolved toast string and the back callback to view model methods. DoseActionsColumn swaps
 * the buttons for a toast or a blank spacer when the view model hides actions. Private helpers
 * turn status, frequency, form and stock into localized strings, and DoseMark draws a tinted
 * letter badge using a local color blend.
 */
package com.brarovo.pillbox.ui.dose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.brarovo.pillbox.R
import com.brarovo.pillbox.domain.DoseOccurrence
import com.brarovo.pillbox.domain.DoseOccurrenceStatus
import com.brarovo.pillbox.domain.DoseTimeSlot
import com.brarovo.pillbox.domain.Medicine
import com.brarovo.pillbox.domain.MedicineForm
import com.brarovo.pillbox.domain.MedicineFrequency
import com.brarovo.pillbox.domain.MedicineLabelColor
import com.brarovo.pillbox.domain.formatTimeLabel
import com.brarovo.pillbox.domain.markLetter
import com.brarovo.pillbox.ui.theme.PillboxIcon
import com.brarovo.pillbox.ui.theme.PillboxIconImage
import com.brarovo.pillbox.ui.theme.PillboxScreenBackground
import com.brarovo.pillbox.ui.theme.LocalPillboxPalette
import com.brarovo.pillbox.ui.theme.ThemePalette
import com.brarovo.pillbox.ui.theme.glassCapsule
import com.brarovo.pillbox.ui.theme.glassCircle
import com.brarovo.pillbox.ui.theme.glassSurface
import com.brarovo.pillbox.ui.theme.toComposeColor

@Composable
fun DoseScreen(medicineId: Int, scheduledAt: Long, onBack: () -> Unit, viewModel: DoseViewModel = hiltViewModel()) {
    // Keying the effect on both arguments means loadDose runs on first composition and again only
    // when the medicine or time changes, not on every recomposition.
    LaunchedEffect(medicineId, scheduledAt) { viewModel.loadDose(medicineId, scheduledAt) }
    val occurrence = viewModel.occurrence
    val palette = LocalPillboxPalette.current
    // The toast texts are resolved here in composable scope because the click lambdas run outside
    // composition, where stringResource cannot be called.
    val savedToast = stringResource(R.string.dose_saved_to_journal)
    val undoToast = stringResource(R.string.dose_undo_toast)
    // snoozeMinutes is formatted into the reminder toast, so this string is rebuilt whenever the
    // view model's snooze length changes.
    val remindToast = stringResource(R.string.dose_remind_toast, viewModel.snoozeMinutes)

    PillboxScreenBackground {
        Column(Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding()) {
            DoseTopBar(title = stringResource(R.string.dose_title), onBack = onBack)

            // Any time viewModel.occurrence is null, the body shows the not-found text and no
            // action buttons at all.
            if (occurrence == null) {
                Text(
                    stringResource(R.string.dose_not_found),
                    modifier = Modifier.padding(horizontal = 22.dp, vertical = 24.dp),
                    color = palette.muted,
                )
            } else {
                Column(Modifier.fillMaxSize()) {
                    // weight(1f) gives this scroll area only the height left after the actions
                    // column is measured, so the buttons stay pinned at the bottom while the
                    // details scroll.
                    Column(
                        modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(bottom = 24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The large badge uses the same DoseMark as the slot rows: 104 dp with 32
                        // dp corners and 42 sp text, against 44 dp, 14 dp and 18 sp in
                        // SlotMedicineRow.
                        DoseMark(
                            occurrence.medicine.markLetter(),
                            occurrence.medicine.labelColor,
                            size = 104.dp,
                            cornerRadius = 32.dp,
                            fontSize = 42f,
                            modifier = Modifier.padding(top = 12.dp, bottom = 22.dp),
                        )

                        Text(
                            formatTimeLabel(occurrence.scheduledAtMillis),
                            style = MaterialTheme.typography.headlineLarge.copy(
                                fontFamily = FontFamily.Monospace,
                                fontWeight = FontWeight.Medium,
                                letterSpacing = (-1.2).sp,
                            ),
                            color = palette.foreground,
                            textAlign = TextAlign.Center,
                        )
                        // The shared frequency label is lowercased here so it reads as a subtitle
                        // under the time.
                        Text(
                            frequencyLabel(occurrence.medicine.frequency).lowercase(),
                            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Medium),
                            color = palette.muted,
                            modifier = Modifier.padding(top = 6.dp, bottom = 10.dp),
                        )

                        // The headline is two lines: the status word, then the medicine name (see
                        // doseHeroHeadline).
                        Text(
                            doseHeroHeadline(occurrence),
                            style = MaterialTheme.typography.headlineSmall.copy(
                                fontWeight = FontWeight.SemiBold, letterSpacing = (-0.6).sp,
                            ),
                            color = palette.foreground,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.padding(horizontal = 24.dp),
                        )
                        Text(
                            doseLeadText(occurrence),
                            style = MaterialTheme.typography.bodyLarge,
                            color = palette.muted,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.padding(horizontal = 24.dp).padding(top = 14.dp).widthIn(max = 280.dp),
                        )

                        // The card can shrink to a single schedule row when the medicine has no
                        // dosage and no stock count.
                        MetaCard(occurrence = occurrence, modifier = Modifier.padding(horizontal = 22.dp, vertical = 24.dp))
                    }
                    // The actions column sits outside the scroll area, so the buttons never scroll
                    // off screen.
                    DoseActionsColumn(
                        hidesActions = viewModel.hidesActions,
                        toastMessage = viewModel.toastMessage,
                        isSaving = viewModel.isUpdating,
                    ) {
                        // The argument order here is undo toast, back callback, saved toast,
                        // remind toast, which must match DoseStatusActions' parameter list.
                        DoseStatusActions(viewModel, palette, undoToast, onBack, savedToast, remindToast)
                    }
                }
            }
        }
    }
}

@Composable
fun DoseSlotScreen(scheduledAt: Long, onBack: () -> Unit, viewModel: DoseViewModel = hiltViewModel()) {
    // Only scheduledAt is a key, so the slot reloads when the time changes.
    LaunchedEffect(scheduledAt) { viewModel.loadSlot(scheduledAt) }
    val slot = viewModel.slot
    val palette = LocalPillboxPalette.current
    val savedToast = stringResource(R.string.dose_saved_to_journal)
    // The slot screen has no undo action, so unlike DoseScreen it resolves no undo toast.
    val remindToast = stringResource(R.string.dose_remind_toast, viewModel.snoozeMinutes)

    PillboxScreenBackground {
        Column(Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding()) {
            DoseTopBar(title = stringResource(R.string.dose_title), onBack = onBack)

            Column(Modifier.fillMaxSize()) {
                Column(
                    modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(bottom = 24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The time comes straight from the navigation argument, so it shows even while
                    // viewModel.slot is still null.
                    Text(
                        formatTimeLabel(scheduledAt),
                        style = MaterialTheme.typography.headlineLarge.copy(
                            fontFamily = FontFamily.Monospace,
                            fontWeight = FontWeight.Medium,
                            letterSpacing = (-1.2).sp,
                        ),
                        color = palette.foreground,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(top = 12.dp),
                    )

                    Text(
                        slotHeroHeadline(slot),
                        style = MaterialTheme.typography.headlineSmall.copy(
                            fontWeight = FontWeight.SemiBold, letterSpacing = (-0.6).sp,
                        ),
                        color = palette.foreground,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(horizontal = 24.dp).padding(top = 10.dp),
                    )
                    Text(
                        stringResource(R.string.dose_slot_lead, slot?.occurrences?.size ?: 0),
                        style = MaterialTheme.typography.bodyLarge,
                        color = palette.muted,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(horizontal = 24.dp).padding(top = 14.dp).widthIn(max = 280.dp),
                    )

                    Column(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 22.dp).padding(top = 24.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // A null slot or null occurrence list renders an empty column rather than
                        // an error message.
                        slot?.occurrences?.forEach { SlotMedicineRow(occurrence = it) }
                    }
                }
                DoseActionsColumn(
                    hidesActions = viewModel.hidesActions,
                    toastMessage = viewModel.toastMessage,
                    isSaving = viewModel.isUpdating,
                ) {
                    // Both slot actions act on the whole slot; there is no per-row action.
                    DoseSlotActions(viewModel, palette, onBack, savedToast, remindToast)
                }
            }
        }
    }
}

@Composable
private fun DoseStatusActions(
    viewModel: DoseViewModel,
    palette: ThemePalette,
    undoToast: String,
    onBack: () -> Unit,
    savedToast: String,
    remindToast: String,
) {
    // A taken dose offers only undo. Any other status offers take and remind, so remind is never
    // shown for a dose already marked taken.
    when {
        viewModel.isTaken -> DoseActionButton(
            label = stringResource(R.string.action_undo_taken),
            color = palette.foreground,
            enabled = !viewModel.isUpdating,
            loading = viewModel.isUpdating,
            onClick = remember(viewModel, undoToast, onBack) {
                { viewModel.unmarkTakenWithToast(undoToast, onBack) }
            },
        )
        else -> {
            DoseActionButton(
                label = stringResource(R.string.status_taken),
                color = palette.accent,
                enabled = !viewModel.isUpdating,
                loading = viewModel.isUpdating,
                onClick = remember(viewModel, savedToast, onBack) {
                    { viewModel.markTakenWithToast(savedToast, onBack) }
                },
            )
            // The remind label and the remind toast both read viewModel.snoozeMinutes, so they
            // always quote the same number.
            DoseActionButton(
                label = stringResource(R.string.action_remind_in_minutes, viewModel.snoozeMinutes),
                color = palette.foreground,
                enabled = !viewModel.isUpdating,
                loading = viewModel.isUpdating,
                onClick = remember(viewModel, remindToast, onBack) {
                    { viewModel.snoozeWithToast(remindToast, onBack) }
                },
            )
        }
    }
}

@Composable
private fun DoseSlotActions(
    viewModel: DoseViewModel,
    palette: ThemePalette,
    onBack: () -> Unit,
    savedToast: String,
    remindToast: String,
) {
    // The take-all button reuses the single-dose saved toast and calls takeAllWithToast with it.
    DoseActionButton(
        label = stringResource(R.string.action_take_all_doses),
        color = palette.accent,
        enabled = !viewModel.isUpdating,
        loading = viewModel.isUpdating,
        onClick = remember(viewModel, savedToast, onBack) {
            { viewModel.takeAllWithToast(savedToast, onBack) }
        },
    )
    // Remind-all calls snoozeAllWithToast on the slot rather than snoozeWithToast.
    DoseActionButton(
        label = stringResource(R.string.action_remind_in_minutes, viewModel.snoozeMinutes),
        color = palette.foreground,
        enabled = !viewModel.isUpdating,
        loading = viewModel.isUpdating,
        onClick = remember(viewModel, remindToast, onBack) {
            { viewModel.snoozeAllWithToast(remindToast, onBack) }
        },
    )
}

@Composable
private fun DoseTopBar(title: String, onBack: () -> Unit) {
    val palette = LocalPillboxPalette.current
    val cancelDescription = stringResource(R.string.action_cancel)
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The close circle is the only tap target in the bar and calls onBack directly.
        Box(
            modifier = Modifier.size(44.dp).glassCircle().clickable(onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            // The close icon's content description comes from the cancel string, so screen readers
            // announce cancel.
            PillboxIconImage(PillboxIcon.Close, cancelDescription, 18.dp, palette.accent)
        }
        Text(
            title,
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
            color = palette.foreground,
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.Center,
        )
        // This empty 44 dp box mirrors the close button's width so the weighted title stays
        // centered on screen instead of being shifted right.
        Spacer(Modifier.size(44.dp))
    }
}

@Composable
private fun DoseActionButton(
    label: String,
    color: Color,
    enabled: Boolean,
    loading: Boolean,
    onClick: () -> Unit,
) {
    // heightIn(min = 54.dp) lets long or large-font labels grow the button while keeping a fixed
    // tap height otherwise.
    Box(
        modifier = Modifier.fillMaxWidth().heightIn(min = 54.dp).glassCapsule()
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // While loading, the spinner replaces the label in the same box, so the button keeps its
        // size.
        if (loading) {
            CircularProgressIndicator(modifier = Modifier.size(22.dp), color = color, strokeWidth = 2.dp)
        } else {
            Text(label, style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold), color = color)
        }
    }
}

@Composable
private fun SlotMedicineRow(occurrence: DoseOccurrence) {
    val palette = LocalPillboxPalette.current
    // The padding is applied after glassSurface, so it insets the content inside the glass
    // background rather than spacing the row from its neighbours.
    Row(
        modifier = Modifier.fillMaxWidth().glassSurface(20.dp).padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        DoseMark(
            occurrence.medicine.markLetter(),
            occurrence.medicine.labelColor,
            size = 44.dp,
            cornerRadius = 14.dp,
            fontSize = 18f,
        )
        // The text column takes all width left beside the 44 dp mark, so long names wrap instead
        // of pushing the row wider.
        Column(Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
            Text(occurrence.medicine.name, style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold), color = palette.foreground)
            Text(
                occurrenceStatusLabel(occurrence),
                style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Medium),
                color = palette.muted,
            )
        }
    }
}

@Composable
private fun MetaCard(occurrence: DoseOccurrence, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.fillMaxWidth().glassSurface(26.dp).padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        MetaRow(stringResource(R.string.dose_schedule), scheduleValue(occurrence.medicine.frequency))
        // A dosage that is blank after trimming produces no row rather than an empty value.
        occurrence.medicine.dosage.trim().takeIf { it.isNotEmpty() }?.let {
            MetaRow(stringResource(R.string.dose_dosage), it)
        }
        // stockLabel returns null when no stock count is stored, and that also drops the row.
        stockLabel(occurrence.medicine)?.let { MetaRow(stringResource(R.string.dose_in_pack), it) }
    }
}

@Composable
private fun MetaRow(label: String, value: String) {
    val palette = LocalPillboxPalette.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The weighted label takes the free width, pushing the monospace value to the right edge.
        Text(
            label,
            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Medium),
            color = palette.muted,
            modifier = Modifier.weight(1f),
        )
        Text(
            value,
            style = MaterialTheme.typography.titleSmall.copy(
                fontFamily = FontFamily.Monospace,
                fontWeight = FontWeight.Medium,
            ),
            color = palette.foreground,
        )
    }
}

@Composable
private fun DoseActionsColumn(
    hidesActions: Boolean,
    toastMessage: String?,
    isSaving: Boolean,
    content: @Composable () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 22.dp)
            .padding(top = 12.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // When the view model hides actions, the buttons give way to the toast text, or to a blank
        // 54 dp spacer that keeps roughly the height of one button so the layout does not jump.
        if (hidesActions) {
            if (toastMessage != null) {
                // The palette is read only in this branch because only the toast text needs a
                // color.
                val palette = LocalPillboxPalette.current
                Text(
                    toastMessage,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 54.dp).glassCapsule().padding(horizontal = 18.dp, vertical = 14.dp),
                    color = palette.foreground,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold),
                )
            } else {
                Spacer(Modifier.size(54.dp))
            }
        } else {
            content()
        }
    }
}

@Composable
internal fun DoseMark(
    text: String,
    color: MedicineLabelColor,
    size: Dp,
    cornerRadius: Dp,
    fontSize: Float,
    modifier: Modifier = Modifier,
) {
    val palette = LocalPillboxPalette.current
    // The label color is turned into a pale fill and a darker text tone, so every medicine color
    // gets a readable badge.
    val base = color.toComposeColor()
    // fill moves the base 52% of the way to white. For a pure red base (1, 0, 0, 1) that gives (1,
    // 0.52, 0.52, 1).
    val fill = base.mix(Color.White, 0.52f)
    // The text color moves the base 22% toward the theme foreground, so it stays close to the
    // label color but darkens or lightens with the theme.
    val textColor = base.mix(palette.foreground, 0.22f)
    Box(
        modifier = modifier
            .size(size)
            .background(fill, RoundedCornerShape(cornerRadius))
            .border(1.dp, palette.muted.copy(alpha = 0.18f), RoundedCornerShape(cornerRadius)),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text,
            style = MaterialTheme.typography.titleLarge.copy(fontSize = fontSize.sp, fontWeight = FontWeight.SemiBold),
            color = textColor,
        )
    }
}

/**
 * Blends two colors by linear interpolation of each channel, alpha included.
 */
private fun Color.mix(other: Color, fraction: Float): Color {
    // The fraction is clamped so that values outside 0 to 1 cannot push channels past either
    // input. A fraction of 1.7 acts as 1 and returns other.
    val t = fraction.coerceIn(0f, 1f)
    // Each channel is a + (b − a) · t. For example, a red of 0.2 mixed toward 1.0 at t = 0.52
    // gives 0.2 + 0.8 · 0.52 = 0.616.
    return Color(
        red = red + (other.red - red) * t,
        green = green + (other.green - green) * t,
        blue = blue + (other.blue - blue) * t,
        alpha = alpha + (other.alpha - alpha) * t,
    )
}

@Composable
private fun doseHeroHeadline(occurrence: DoseOccurrence): String {
    // The when covers every status with no else branch, so adding a status forces a compile error
    // here until a headline is chosen.
    val headline = when (occurrence.status) {
        DoseOccurrenceStatus.missed -> stringResource(R.string.dose_missed_title)
        DoseOccurrenceStatus.taken -> stringResource(R.string.status_taken)
        DoseOccurrenceStatus.upcoming -> stringResource(R.string.status_waiting)
        DoseOccurrenceStatus.due -> stringResource(R.string.dose_time_to_take)
        // A snoozed dose reuses the snooze action text as its headline.
        DoseOccurrenceStatus.snoozed -> stringResource(R.string.action_snooze)
    }
    // Only the status word is sentence-cased. The name after the newline is shown as stored.
    return "${DoseOccurrence.sentenceCased(headline)}\n${occurrence.medicine.name}"
}

@Composable
private fun slotHeroHeadline(slot: DoseTimeSlot?): String {
    // Returns an empty headline while no slot is loaded.
    if (slot == null) return ""
    // The branches are checked in priority order. No actionable doses means taken. Otherwise
    // missed beats due, due beats snoozed, and anything else shows waiting. A slot with one due
    // and one missed dose therefore reads as missed.
    val headline = when {
        slot.actionable.isEmpty() -> stringResource(R.string.status_taken)
        slot.actionable.any { it.status == DoseOccurrenceStatus.missed } -> stringResource(R.string.dose_missed_title)
        slot.actionable.any { it.status == DoseOccurrenceStatus.due } -> stringResource(R.string.dose_time_to_take)
        slot.actionable.any { it.status == DoseOccurrenceStatus.snoozed } -> stringResource(R.string.action_snooze)
        else -> stringResource(R.string.status_waiting)
    }
    return DoseOccurrence.sentenceCased(headline)
}

@Composable
private fun doseLeadText(occurrence: DoseOccurrence): String {
    // Trimming first means a whitespace-only dosage is treated the same as no dosage.
    val dosage = occurrence.medicine.dosage.trim()
    val form = formTitle(occurrence.medicine.form).lowercase()
    // With dosage "500 mg" and form tablet, doseText is "500 mg" and describedAs is the lowercased
    // tablet title. With no dosage, doseText is that tablet title and describedAs falls back to
    // the time label, so the form word is not repeated.
    val doseText = dosage.ifEmpty { form }
    val describedAs = if (dosage.isEmpty()) formatTimeLabel(occurrence.scheduledAtMillis) else form
    return stringResource(R.string.dose_lead, doseText, describedAs)
}

@Composable
private fun occurrenceStatusLabel(occurrence: DoseOccurrence): String {
    // Taken and snoozed reuse headline strings and are lowercased here, while the other statuses
    // have their own short strings used as they are.
    val base = when (occurrence.status) {
        DoseOccurrenceStatus.missed -> stringResource(R.string.status_missed_short)
        DoseOccurrenceStatus.taken -> stringResource(R.string.status_taken).lowercase()
        DoseOccurrenceStatus.upcoming -> stringResource(R.string.status_waiting)
        DoseOccurrenceStatus.due -> stringResource(R.string.status_now)
        DoseOccurrenceStatus.snoozed -> stringResource(R.string.action_snooze).lowercase()
    }
    val dosage = occurrence.medicine.dosage.trim()
    // Without a dosage, the status alone is sentence-cased. With dosage "5 ml", the result is "5
    // ml · " followed by the status text unchanged, so it stays lowercase after the separator.
    return if (dosage.isEmpty()) {
        DoseOccurrence.sentenceCased(base)
    } else {
        "$dosage · $base"
    }
}

@Composable
private fun scheduleValue(frequency: MedicineFrequency): String =
    when (frequency) {
        MedicineFrequency.everyDay -> stringResource(R.string.dose_freq_daily)
        else -> frequencyLabel(frequency).lowercase()
    }

@Composable
internal fun frequencyLabel(frequency: MedicineFrequency): String =
    stringResource(
        when (frequency) {
            MedicineFrequency.everyDay -> R.string.freq_every_day
            MedicineFrequency.everyOtherDay -> R.string.freq_every_other_day
            MedicineFrequency.byWeekdays -> R.string.freq_by_weekdays
            MedicineFrequency.course -> R.string.freq_course
        },
    )

@Composable
internal fun formTitle(form: MedicineForm): String =
    stringResource(
        when (form) {
            MedicineForm.tablet -> R.string.form_tablet
            MedicineForm.capsule -> R.string.form_capsule
            MedicineForm.syrup -> R.string.form_syrup
            MedicineForm.drops -> R.string.form_drops
            MedicineForm.injection -> R.string.form_injection
            MedicineForm.powder -> R.string.form_powder
        },
    )

@Composable
private fun stockLabel(medicine: Medicine): String? {
    // A null stock count returns null so MetaCard omits the row. A count of zero is not null and
    // still shows.
    val amount = medicine.quantityInStock ?: return null
    return when (medicine.form) {
        // Tablets and capsules have their own formats. Every other form falls back to a generic
        // units string with the same amount.
        MedicineForm.tablet -> stringResource(R.string.stock_tablets, amount)
        MedicineForm.capsule -> stringResource(R.string.stock_capsules, amount)
        else -> stringResource(R.string.stock_units, amount)
    }
}
