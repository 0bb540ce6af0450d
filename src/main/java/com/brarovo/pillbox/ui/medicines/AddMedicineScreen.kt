/*
 * Draws the medicine editor as a stepped form whose state lives entirely in AddMedicineViewModel.
 * The screen reads the current step, labels and validity flags from it and writes user input back
 * through its properties and methods. A top bar shows back or close plus the step counter, the
 * middle scrolls the current step's fields, and a bottom pill button advances or saves. Plain
 * helper functions open the platform date and time dialogs and push confirmed picks into the view
 * model. Delete confirmation and the read-only profile alert are drawn over the form, driven by
 * view model flags.
 */
package com.brarovo.pillbox.ui.medicines

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.widget.DatePicker
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.brarovo.pillbox.R
import com.brarovo.pillbox.domain.MedicineForm
import com.brarovo.pillbox.domain.MedicineFrequency
import com.brarovo.pillbox.domain.MedicineLabelColor
import com.brarovo.pillbox.ui.dose.formTitle
import com.brarovo.pillbox.ui.dose.frequencyLabel
import com.brarovo.pillbox.ui.theme.LocalPillboxPalette
import com.brarovo.pillbox.ui.theme.PillboxIcon
import com.brarovo.pillbox.ui.theme.PillboxIconImage
import com.brarovo.pillbox.ui.theme.PillboxScreenBackground
import com.brarovo.pillbox.ui.theme.ThemePalette
import com.brarovo.pillbox.ui.theme.glassCapsule
import com.brarovo.pillbox.ui.theme.glassCircle
import com.brarovo.pillbox.ui.theme.glassSurface
import com.brarovo.pillbox.ui.theme.toComposeColor
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Add (null [medicineId]) or edit a medicine, in four steps: details, frequency, intake times and
 * label. Save and delete both finish through [onSaved].
 */
@Composable
fun AddMedicineScreen(
    medicineId: Int?,
    onBack: () -> Unit,
    onSaved: () -> Unit,
    vm: AddMedicineViewModel = hiltViewModel(),
) {
    // Keyed on medicineId, so load runs on entry and again only if the id changes, not on every
    // recomposition.
    LaunchedEffect(medicineId) { vm.load(medicineId) }
    val palette = LocalPillboxPalette.current
    val context = LocalContext.current

    PillboxScreenBackground {
        // The status bar, navigation bar and keyboard insets keep the top bar and the bottom
        // button clear of system UI and the keyboard.
        Column(Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding().imePadding()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The first step closes the screen; later steps go back one step.
                Box(
                    modifier = Modifier.size(44.dp).glassCircle()
                        .clickable { if (vm.canGoBack) vm.goBack() else onBack() },
                    contentAlignment = Alignment.Center,
                ) {
                    // The icon and its spoken label follow the same canGoBack test as the click,
                    // so what is shown always matches what a tap does.
                    PillboxIconImage(
                        if (vm.canGoBack) PillboxIcon.ChevronLeft else PillboxIcon.Close,
                        stringResource(if (vm.canGoBack) R.string.action_back else R.string.action_cancel),
                        18.dp,
                        palette.accent,
                    )
                }
                Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        stringResource(if (vm.isEditing) R.string.edit_medicine else R.string.add_medicine),
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                        color = palette.foreground,
                    )
                    // The step numbers are turned into strings to fill the resource's two
                    // placeholders; for example, 2 and 4 on the second of four steps.
                    Text(
                        stringResource(R.string.add_medicine_step, vm.stepNumber.toString(), vm.stepCount.toString()),
                        style = MaterialTheme.typography.labelMedium,
                        color = palette.muted,
                    )
                }
                // An empty box as wide as the back button balances the row, so the title column
                // stays centred.
                Spacer(Modifier.size(44.dp))
            }

            // weight(1f) gives the scrolling body all the height left between the top bar and the
            // bottom button.
            Column(
                modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 22.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The when supplies a value, so it has to name a heading for every step.
                Text(
                    stringResource(
                        when (vm.step) {
                            AddMedicineStep.details -> R.string.add_medicine_step_details
                            AddMedicineStep.frequency -> R.string.add_medicine_step_frequency
                            AddMedicineStep.times -> R.string.add_medicine_step_times
                            AddMedicineStep.label -> R.string.add_medicine_step_label
                        },
                    ),
                    style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.SemiBold),
                    color = palette.foreground,
                    modifier = Modifier.padding(vertical = 8.dp),
                )
                // Only the current step's fields are composed, while the values of the other steps
                // stay in the view model.
                when (vm.step) {
                    AddMedicineStep.details -> DetailsStep(vm)
                    AddMedicineStep.frequency -> FrequencyStep(vm, context)
                    AddMedicineStep.times -> TimesStep(vm, context, palette)
                    AddMedicineStep.label -> LabelStep(vm, palette)
                }
                // Delete appears only in edit mode. It opens the confirmation dialog instead of
                // deleting straight away.
                if (vm.isEditing) {
                    TextButton(onClick = { vm.showDeleteConfirm = true }) {
                        // The label is drawn in the palette's danger color instead of the button's
                        // default text color.
                        Text(
                            stringResource(R.string.action_delete),
                            color = palette.danger
                        )
                    }
                }
                Spacer(Modifier.size(12.dp))
            }

            // The last step saves; the others advance once their step is valid.
            val enabled = if (vm.isLastStep) vm.canSave else vm.canGoNext
            // An invalid state is shown by fading the accent to 40% alpha and disabling the click,
            // so a tap then does nothing.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 22.dp)
                    .padding(top = 12.dp, bottom = 24.dp)
                    .heightIn(min = 54.dp)
                    .clip(RoundedCornerShape(50))
                    .background(if (enabled) palette.accent else palette.accent.copy(alpha = 0.4f))
                    .clickable(enabled = enabled) { if (vm.isLastStep) vm.save(onSaved) else vm.goNext() },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    stringResource(if (vm.isLastStep) R.string.action_save else R.string.action_next),
                    style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold),
                    color = Color.White,
                )
            }
        }
    }

    // The flag is cleared before delete is called, so the dialog is gone while the delete runs.
    if (vm.showDeleteConfirm) {
        AlertDialog(
            onDismissRequest = { vm.showDeleteConfirm = false },
            title = { Text(stringResource(R.string.delete_medicine)) },
            text = { Text(stringResource(R.string.delete_medicine_message)) },
            confirmButton = {
                TextButton(onClick = {
                    vm.showDeleteConfirm = false
                    vm.delete(onSaved)
                }) { Text(stringResource(R.string.action_delete), color = palette.danger) }
            },
            dismissButton = {
                TextButton(onClick = { vm.showDeleteConfirm = false }) { Text(stringResource(R.string.action_cancel)) }
            },
        )
    }
    // Both dismissing and OK dismiss the view model's read-only alert.
    if (vm.showReadOnlyAlert) {
        AlertDialog(
            onDismissRequest = { vm.clearReadOnlyAlert() },
            title = { Text(stringResource(R.string.read_only_profile_title)) },
            text = { Text(stringResource(R.string.read_only_profile_message)) },
            confirmButton = {
                TextButton(onClick = { vm.clearReadOnlyAlert() }) { Text(stringResource(R.string.action_ok)) }
            },
        )
    }
}

/**
 * First step: name, dosage and form, all written straight into the view model. Whether the user
 * may move on is decided by vm.canGoNext.
 */
@Composable
private fun DetailsStep(vm: AddMedicineViewModel) {
    FieldLabel(R.string.field_name)
    // Binds vm.name both ways; every edit is written straight back as typed.
    GlassTextField(
        vm.name, { vm.name = it },
        stringResource(R.string.field_name_hint)
    )
    FieldLabel(R.string.field_dosage)
    // Binds vm.dosage both ways; every keystroke replaces the stored value as typed.
    GlassTextField(
        vm.dosage, { vm.dosage = it },
        stringResource(R.string.field_dosage_hint)
    )
    FieldLabel(R.string.field_form)
    // Offers every MedicineForm entry; tapping a chip replaces vm.form directly.
    ChipRow(MedicineForm.entries, vm.form, { formTitle(it) }) {
        vm.form = it
    }
}

/**
 * Second step: the chosen frequency decides the extra fields. Weekdays and course length appear
 * only for their own frequencies, while the start date, the end switch and the optional mark-past
 * switch appear for all of them.
 */
@Composable
private fun FrequencyStep(vm: AddMedicineViewModel, context: Context) {
    FieldLabel(R.string.field_frequency)
    // Every MedicineFrequency entry is offered, and the chosen one replaces vm.frequency.
    ChipRow(MedicineFrequency.entries, vm.frequency, { frequencyLabel(it) }) { vm.frequency = it }
    when (vm.frequency) {
        MedicineFrequency.byWeekdays -> {
            FieldLabel(R.string.field_weekdays)
            // A new toggle action is built on each recomposition, wrapping the same view model.
            WeekdayPicker(vm.weekdays) { day -> vm.toggleWeekday(day) }
        }
        MedicineFrequency.course -> {
            FieldLabel(R.string.field_course_days)
            // Edits keep only digits, so pasted text is stripped too; "7" is the hint.
            GlassTextField(
                vm.courseDays,
                { value -> vm.courseDays = value.filter { char -> char.isDigit() } },
                "7",
                KeyboardType.Number, true
            )
        }
        MedicineFrequency.everyDay, MedicineFrequency.everyOtherDay -> Unit
    }
    FieldLabel(R.string.field_start_date)
    // Tapping opens the platform date dialog on the current start; the field shows only the date,
    // not the time.
    GlassClickField(formatDate(vm.scheduleStartMillis)) { showStartDatePicker(context, vm) }
    // Forwards the switch value unchanged to updateHasScheduleEnd on the view model.
    SwitchRow(stringResource(R.string.field_end_date_enabled), vm.hasScheduleEnd) { value -> vm.updateHasScheduleEnd(value) }
    // The end date field is composed only while the switch is on.
    if (vm.hasScheduleEnd) {
        FieldLabel(R.string.field_end_date)
        // The click handler is remembered per vm and context, so it is rebuilt only when either
        // changes.
        GlassClickField(
            value = formatDate(vm.scheduleEndMillis),
            onClick = remember(vm, context) { { showEndDatePicker(context, vm) } },
        )
    }
    if (vm.showsMarkPastOption) {
        SwitchRow(stringResource(R.string.add_medicine_mark_past), vm.markPastAsTaken) { vm.markPastAsTaken = it }
        Text(
            stringResource(R.string.add_medicine_mark_past_footer),
            style = MaterialTheme.typography.bodySmall,
            color = LocalPillboxPalette.current.muted,
        )
    }
}

/**
 * Third step: one row per intake time, each with its own picker and a remove button, plus an add
 * button. Rows keep their stored order here, and only the summary sorts them.
 */
@Composable
private fun TimesStep(vm: AddMedicineViewModel, context: Context, palette: ThemePalette) {
    FieldLabel(R.string.field_times)
    vm.intakeTimes.forEach { item ->
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Minutes since midnight are shown as HH:MM; for example, 1200 gives 20:00 and 485
            // gives 08:05.
            GlassClickField(
                "%02d:%02d".format(item.minutes / 60, item.minutes % 60),
                Modifier.weight(1f),
            ) { showTimePicker(context, vm, item) }
            // The last remaining time cannot be removed.
            if (vm.intakeTimes.size > 1) {
                // Removal goes by the item's id rather than its minutes, so two rows showing the
                // same time are told apart.
                Box(
                    modifier = Modifier.size(44.dp).glassCircle().clickable { vm.removeIntakeTime(item.id) },
                    contentAlignment = Alignment.Center,
                ) {
                    PillboxIconImage(PillboxIcon.Minus, stringResource(R.string.add_medicine_remove_time), 18.dp, palette.danger)
                }
            }
        }
    }
    Row(
        modifier = Modifier.glassCapsule().clickable { vm.addIntakeTime() }.padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        PillboxIconImage(icon = PillboxIcon.AddCircle, size = 18.dp, tint = palette.accent)
        Text(stringResource(R.string.add_medicine_add_time), color = palette.accent, fontWeight = FontWeight.SemiBold)
    }
    Text(stringResource(R.string.add_medicine_reminders_hint), style = MaterialTheme.typography.bodySmall, color = palette.muted)
}

/**
 * Last step: label colour, stock, amount per dose and a read-only summary of everything entered so
 * far.
 */
@Composable
private fun LabelStep(vm: AddMedicineViewModel, palette: ThemePalette) {
    FieldLabel(R.string.field_label_color)
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        MedicineLabelColor.entries.forEach { color ->
            val selected = color == vm.labelColor
            // The selected swatch gets a 3 dp ring in the foreground colour, and the others a
            // zero-width transparent one. The clip comes before clickable, so the touch ripple
            // stays circular. The enum constant's name serves as the spoken description.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .background(color.toComposeColor(), CircleShape)
                    .border(if (selected) 3.dp else 0.dp, if (selected) palette.foreground else Color.Transparent, CircleShape)
                    .clip(CircleShape)
                    .clickable { vm.labelColor = color }
                    .semantics { contentDescription = color.name },
            )
        }
    }
    FieldLabel(R.string.field_stock)
    // Both fields keep only digits, so the view model always receives text that is empty or all
    // digits; the hints show 0 and 1.
    GlassTextField(vm.stockText, { value -> vm.stockText = value.filter { char -> char.isDigit() } }, "0", KeyboardType.Number, true)
    FieldLabel(R.string.field_per_dose)
    GlassTextField(vm.perDoseText, { value -> vm.perDoseText = value.filter { char -> char.isDigit() } }, "1", KeyboardType.Number, true)
    FieldLabel(R.string.add_medicine_summary)
    Column(
        modifier = Modifier.fillMaxWidth().glassSurface(22.dp).padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(vm.name.trim(), style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold), color = palette.foreground)
        // Empty parts are dropped before joining, so a blank dosage leaves just the form title,
        // with no dangling separator.
        Text(
            listOf(vm.dosage.trim(), formTitle(vm.form)).filter { it.isNotEmpty() }.joinToString(" · "),
            color = palette.muted,
        )
        Text(frequencyLabel(vm.frequency), color = palette.muted)
        // Times are sorted for display only; for example, stored 1200 and 480 show as 08:00,
        // 20:00.
        Text(
            vm.intakeTimes.map { it.minutes }.sorted().joinToString(", ") { "%02d:%02d".format(it / 60, it % 60) },
            fontFamily = FontFamily.Monospace,
            color = palette.foreground,
        )
    }
}

@Composable
private fun FieldLabel(labelRes: Int) {
    Text(
        stringResource(labelRes),
        style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.SemiBold),
        color = LocalPillboxPalette.current.muted,
        modifier = Modifier.padding(top = 8.dp),
    )
}

/**
 * The label takes all the width the switch leaves, and the switch's checked track uses the accent.
 */
@Composable
private fun SwitchRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    val palette = LocalPillboxPalette.current
    Row(
        modifier = Modifier.fillMaxWidth().glassSurface(18.dp).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = palette.foreground, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onCheckedChange, colors = SwitchDefaults.colors(checkedTrackColor = palette.accent))
    }
}

/** Single-line text field on a glass surface; the placeholder shows while the value is empty. */
@Composable
private fun GlassTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    monospace: Boolean = false,
) {
    val palette = LocalPillboxPalette.current
    val style = MaterialTheme.typography.bodyLarge.copy(
        color = palette.foreground,
        fontFamily = if (monospace) FontFamily.Monospace else null,
    )
    // singleLine stops Enter from adding line breaks. The decoration box draws the placeholder
    // beneath the input, so the cursor still shows on an empty field.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        singleLine = true,
        textStyle = style,
        cursorBrush = SolidColor(palette.accent),
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        modifier = Modifier.fillMaxWidth().glassSurface(18.dp).padding(horizontal = 16.dp, vertical = 14.dp),
        decorationBox = { inner ->
            Box {
                if (value.isEmpty()) Text(placeholder, style = style.copy(color = palette.muted))
                inner()
            }
        },
    )
}

/** A read-only glass field that acts on tap, e.g. to open a date or time picker. */
@Composable
private fun GlassClickField(value: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val palette = LocalPillboxPalette.current
    // clickable sits before the inner padding, so the whole surface, padding included, is the tap
    // target.
    Text(
        value,
        style = MaterialTheme.typography.bodyLarge.copy(fontFamily = FontFamily.Monospace),
        color = palette.foreground,
        modifier = modifier.fillMaxWidth().glassSurface(18.dp).clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
    )
}

/** One chip per option; the selected chip is filled with the accent. */
@Composable
private fun <T> ChipRow(options: List<T>, selected: T, label: @Composable (T) -> String, onSelect: (T) -> Unit) {
    // Selection is tested with ==, so for enum options at most one chip is filled.
    val palette = LocalPillboxPalette.current
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        options.forEach { option ->
            val isSelected = option == selected
            // Selected and unselected chips get the same clickable and padding after their
            // background, so both are the same size.
            Text(
                label(option),
                color = if (isSelected) Color.White else palette.foreground,
                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Medium,
                modifier = (if (isSelected) Modifier.clip(RoundedCornerShape(50)).background(palette.accent) else Modifier.glassCapsule())
                    .clickable { onSelect(option) }
                    .padding(horizontal = 15.dp, vertical = 8.dp),
            )
        }
    }
}

/** Monday-first weekday toggles; the values are Calendar.DAY_OF_WEEK numbers (Sunday is 1). */
@Composable
private fun WeekdayPicker(selected: Set<Int>, onToggle: (Int) -> Unit) {
    val palette = LocalPillboxPalette.current
    // Display order is separate from the values, so a tap sends the Calendar constant, for example
    // Calendar.MONDAY (2), whatever the cell's position.
    val days = listOf(
        Calendar.MONDAY to R.string.weekday_mon,
        Calendar.TUESDAY to R.string.weekday_tue,
        Calendar.WEDNESDAY to R.string.weekday_wed,
        Calendar.THURSDAY to R.string.weekday_thu,
        Calendar.FRIDAY to R.string.weekday_fri,
        Calendar.SATURDAY to R.string.weekday_sat,
        Calendar.SUNDAY to R.string.weekday_sun,
    )
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        days.forEach { (day, labelRes) ->
            val isSelected = day in selected
            // weight(1f) splits the row into seven equal cells.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 44.dp)
                    .then(if (isSelected) Modifier.clip(RoundedCornerShape(50)).background(palette.accent) else Modifier.glassCapsule())
                    .clickable { onToggle(day) },
                contentAlignment = Alignment.Center,
            ) {
                Text(stringResource(labelRes), color = if (isSelected) Color.White else palette.foreground)
            }
        }
    }
}

/**
 * MEDIUM style in the device locale; the time of day held in the millis is not shown.
 */
private fun formatDate(millis: Long): String =
    DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(Date(millis))

private fun showStartDatePicker(context: Context, vm: AddMedicineViewModel) {
    // Calendar starts at the stored start millis, so after cal.set(y, m, d) the chosen date
    // keeps the old time of day.
    val cal = Calendar.getInstance().apply { timeInMillis = vm.scheduleStartMillis }
    DatePickerDialog(
        context,
        DatePickerDialog.OnDateSetListener { _, y, m, d ->
            cal.set(y, m, d)
            // Only a confirmed pick updates the view model; cancelling leaves it unchanged.
            vm.setScheduleStart(cal.timeInMillis)
        },
        cal.get(Calendar.YEAR),
        cal.get(Calendar.MONTH),
        cal.get(Calendar.DAY_OF_MONTH),
    ).show()
}

private fun showEndDatePicker(context: Context, vm: AddMedicineViewModel) {
    // Seeded from the current end so the dialog opens on it; the picker's zero-based month
    // matches Calendar, and set() keeps the time of day.
    val cal = Calendar.getInstance().apply { timeInMillis = vm.scheduleEndMillis }

    DatePickerDialog(
        context,
        { _: DatePicker, year: Int, month: Int, day: Int ->
            cal.set(year, month, day)
            // The new date arrives with the old end's time of day; this code does not compare it
            // with the start.
            vm.setScheduleEnd(cal.timeInMillis)
        },
        cal.get(Calendar.YEAR),
        cal.get(Calendar.MONTH),
        cal.get(Calendar.DAY_OF_MONTH),
    ).show()
}

/**
 * The dialog opens on the item's time split into hours and minutes; for example, 485 gives 8 and
 * 5. A confirmed pick is stored back as 8*60+5 = 485. The final true selects the 24-hour clock.
 */
private fun showTimePicker(context: Context, vm: AddMedicineViewModel, item: IntakeTimeItem) {
    TimePickerDialog(
        context,
        { _, hour, minute -> vm.setIntakeMinutes(item.id, hour * 60 + minute) },
        item.minutes / 60,
        item.minutes % 60,
        true,
    ).show()
}
