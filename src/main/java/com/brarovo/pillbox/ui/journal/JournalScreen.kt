/*
 * Renders the journal tab: a month calendar, medicine filter capsules, selection-mode and export
 * menus, and the dose list for the selected days. The top-level date helpers work in local day
 * starts from DoseSchedule.startOfDay, and makeDays builds a Monday-first grid of 42
 * JournalCalendarDay values, the six rows of seven that the screen lays out from state.days.
 * JournalScreen reads JournalViewModel.uiState and exportError and sends every user action back as
 * a model call. It keeps only menu expansion and the dose awaiting undo confirmation as local
 * state. The private composables and colour helpers turn each day's selection, today flag and
 * highlight into colours, a border and a marker symbol.
 */
package com.brarovo.pillbox.ui.journal

import android.content.Context
import androidx.annotation.StringRes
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.brarovo.pillbox.R
import com.brarovo.pillbox.domain.DayHighlight
import com.brarovo.pillbox.domain.DoseOccurrence
import com.brarovo.pillbox.domain.DoseOccurrenceStatus
import com.brarovo.pillbox.domain.DoseRecord
import com.brarovo.pillbox.domain.DoseSchedule
import com.brarovo.pillbox.domain.DoseScheduleBuilder
import com.brarovo.pillbox.domain.Medicine
import com.brarovo.pillbox.domain.formatTimeLabel
import com.brarovo.pillbox.journal.JournalExporter
import com.brarovo.pillbox.ui.components.DoseCardTrailing
import com.brarovo.pillbox.ui.components.DoseCardTrailingView
import com.brarovo.pillbox.ui.theme.LocalPillboxPalette
import com.brarovo.pillbox.ui.theme.medicineLabelColor
import com.brarovo.pillbox.ui.theme.PillboxIcon
import com.brarovo.pillbox.ui.theme.PillboxIconImage
import com.brarovo.pillbox.ui.theme.ThemePalette
import com.brarovo.pillbox.ui.theme.glassCapsule
import com.brarovo.pillbox.ui.theme.glassSurface
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Returns local midnight on the first day of the month that contains millis, so any instant within
 * a month gives the same result. The calendar passed in is left set to that result, and callers
 * that share one Calendar must reset it before reusing it.
 */
internal fun startOfMonth(millis: Long, calendar: Calendar = Calendar.getInstance()): Long {
    calendar.timeInMillis = DoseSchedule.startOfDay(millis, calendar)
    calendar.set(Calendar.DAY_OF_MONTH, 1)
    return calendar.timeInMillis
}

/**
 * Calendar.add on MONTH keeps the day of month where it can and clamps it when the target month is
 * shorter, so the 31st plus one month lands on the last day of the next month. A negative delta
 * moves backwards, and a delta of 12 moves by one year.
 */
internal fun addMonths(millis: Long, delta: Int, calendar: Calendar = Calendar.getInstance()): Long {
    calendar.timeInMillis = millis
    calendar.add(Calendar.MONTH, delta)
    return calendar.timeInMillis
}

/**
 * The result is the same whichever argument is larger. Both ends are included, so equal inputs
 * give a one-element set and the result is never empty. Each step moves one calendar day, so
 * every value is a day start even across a clock change.
 */
internal fun datesBetween(start: Long, end: Long): Set<Long> {
    val lower = minOf(start, end)
    val upper = maxOf(start, end)
    val dates = mutableSetOf<Long>()
    var current = DoseSchedule.startOfDay(lower)
    val last = DoseSchedule.startOfDay(upper)
    val calendar = Calendar.getInstance()
    // Both bounds are already day starts, so the comparison includes the upper day itself.
    while (current <= last) {
        dates += current
        calendar.timeInMillis = current
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        current = calendar.timeInMillis
    }
    return dates
}

internal fun makeDays(
    monthStartMillis: Long,
    medicines: List<Medicine>,
    records: List<DoseRecord>,
    dueWindowMillis: Long,
    nowMillis: Long,
    calendar: Calendar,
): List<JournalCalendarDay> {
    // Normalising first lets the caller pass any instant inside the month.
    val monthStart = startOfMonth(monthStartMillis, calendar)
    calendar.timeInMillis = monthStart
    // Calendar.SUNDAY is 1 and MONDAY is 2, so this gives 0 for Monday through 6 for Sunday. If
    // the month starts on a Sunday, (1 + 5) % 7 = 6, and the grid begins six days earlier on the
    // preceding Monday.
    val daysFromMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7
    calendar.add(Calendar.DAY_OF_MONTH, -daysFromMonday)
    val gridStart = calendar.timeInMillis
    // The year and month are read from a separate Calendar because the shared calendar is moved
    // for every grid cell below.
    val monthComponents = Calendar.getInstance().apply { timeInMillis = monthStart }
    val monthYear = monthComponents.get(Calendar.YEAR)
    val monthNumber = monthComponents.get(Calendar.MONTH)
    // Six full weeks starting on the Monday on or before the first of the month.
    return (0 until 42).map { index ->
        calendar.timeInMillis = gridStart
        // Each cell starts again from gridStart and adds its index rather than stepping from the
        // previous cell. This keeps the cells independent of any change that dayHighlight makes to
        // the shared calendar.
        calendar.add(Calendar.DAY_OF_MONTH, index)
        // Normalising again keeps each value a day start even when adding days crosses a clock
        // change.
        val dayStart = DoseSchedule.startOfDay(calendar.timeInMillis, calendar)
        val dayCalendar = Calendar.getInstance().apply { timeInMillis = dayStart }
        // A cell belongs to the displayed month only if both the year and the month match, so
        // leading and trailing days from neighbouring months are flagged false.
        val isCurrentMonth = dayCalendar.get(Calendar.YEAR) == monthYear &&
            dayCalendar.get(Calendar.MONTH) == monthNumber
        JournalCalendarDay(
            dayStartMillis = dayStart,
            dayNumber = dayCalendar.get(Calendar.DAY_OF_MONTH),
            isCurrentMonth = isCurrentMonth,
            highlight = if (isCurrentMonth) {
                // Only days inside the displayed month get a computed highlight. The passed-in
                // calendar is handed over as scratch space, which is safe because the next cell
                // resets it.
                DoseScheduleBuilder.dayHighlight(
                    medicines,
                    records,
                    dayStart,
                    nowMillis,
                    dueWindowMillis,
                    calendar,
                )
            } else {
                // Days outside the month use the future highlight, which dayStatusSymbol maps to
                // no marker and dayBackground leaves transparent.
                DayHighlight.future
            },
        )
    }
}

/**
 * The whole tab is driven by JournalViewModel state. Tapping a dose row calls onOpenDose with the
 * medicine id and the occurrence's scheduled time. The local state holds only whether each
 * dropdown is open and which dose, if any, is awaiting undo confirmation.
 */
@Composable
fun JournalScreen(
    onOpenDose: (Int, Long) -> Unit,
    model: JournalViewModel = hiltViewModel(),
) {
    val state by model.uiState.collectAsState()
    val exportError by model.exportError.collectAsState()
    val context = LocalContext.current
    val palette = LocalPillboxPalette.current
    var selectionMenuExpanded by remember { mutableStateOf(false) }
    var exportMenuExpanded by remember { mutableStateOf(false) }
    // Non-null while the undo-taken confirmation dialog is showing for that occurrence.
    var untakeTarget by remember { mutableStateOf<DoseOccurrence?>(null) }
    // "LLLL" gives the stand-alone month name. Some locales return it in lowercase, so only its
    // first character is title-cased, turning a lowercase month name into one with a capital. The
    // title is keyed on monthStartMillis, so it is only formatted again when the month changes.
    val monthTitle = remember(state.monthStartMillis) {
        SimpleDateFormat("LLLL yyyy", Locale.getDefault())
            .format(Date(state.monthStartMillis))
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
    }
    // Yields an empty string when nothing is selected, "d MMMM" for a single day, and a
    // long-format "first – last" range when the selection has no gaps. A selection with gaps gives
    // null, so the header falls back to a count. For example, the 1st, 2nd and 3rd form a range,
    // while the 1st and 3rd do not, because datesBetween adds the 2nd. The range check needs
    // selectedDates to hold the same day-start values that datesBetween produces.
    val selectionLabel = remember(state.selectedDates) {
        val sorted = state.selectedDates.sorted()
        when {
            sorted.isEmpty() -> ""
            sorted.size == 1 -> SimpleDateFormat("d MMMM", Locale.getDefault()).format(Date(sorted.first()))
            // Set equality holds only if every day between the first and last selected day is
            // selected and nothing else is.
            datesBetween(sorted.first(), sorted.last()) == state.selectedDates -> {
                val format = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault())
                "${format.format(Date(sorted.first()))} – ${format.format(Date(sorted.last()))}"
            }
            else -> null
        }
    }
    // daySummary is a small string code: "empty", "miss", "all", or "counts:taken:waiting". Any
    // other value is shown as it is. For example, "counts:3:1" becomes the taken text for 3 and
    // the waiting text for 1.
    val summary = when (state.daySummary) {
        "empty" -> stringResource(R.string.journal_no_doses_day)
        "miss" -> stringResource(R.string.journal_has_miss)
        "all" -> stringResource(R.string.journal_all_logged)
        else -> if (state.daySummary.startsWith("counts:")) {
            val parts = state.daySummary.removePrefix("counts:").split(":")
            // Missing or non-numeric parts fall back to 0, so "counts:x" shows zero taken and zero
            // waiting.
            val taken = parts.getOrNull(0)?.toIntOrNull() ?: 0
            val waiting = parts.getOrNull(1)?.toIntOrNull() ?: 0
            "${stringResource(R.string.journal_taken_count, taken)} · ${stringResource(R.string.journal_waiting_count, waiting)}"
        } else {
            state.daySummary
        }
    }

    // The whole screen scrolls vertically, and the bottom padding keeps the last dose row clear of
    // the edge.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(bottom = 32.dp),
    ) {
        Text(
            text = stringResource(R.string.tab_journal),
            style = MaterialTheme.typography.headlineMedium,
            color = palette.foreground,
            modifier = Modifier.padding(horizontal = 22.dp, vertical = 8.dp),
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 22.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The Box anchors the dropdown to the clickable label, so the menu opens next to it.
            Box {
                Row(
                    modifier = Modifier.clickable { exportMenuExpanded = true },
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    PillboxIconImage(icon = PillboxIcon.Share, size = 16.dp, tint = palette.accent)
                    Text(
                        text = stringResource(R.string.journal_export),
                        style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.SemiBold),
                        color = palette.accent,
                    )
                }
                DropdownMenu(
                    expanded = exportMenuExpanded,
                    onDismissRequest = { exportMenuExpanded = false },
                ) {
                    // The lambda passed in closes this menu. ExportMenuContent calls it before
                    // starting the export.
                    ExportMenuContent(
                        model = model,
                        context = context,
                        onDismissMenu = { exportMenuExpanded = false },
                    )
                }
            }
            // Takes up the free width so the selection-mode control sits at the end of the row.
            Spacer(Modifier.weight(1f))
            Box {
                Row(
                    modifier = Modifier.clickable { selectionMenuExpanded = true },
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The icon follows the current selection mode, so the button shows which mode
                    // is active.
                    PillboxIconImage(icon = state.selectionMode.icon, size = 16.dp, tint = palette.accent)
                    Text(
                        text = stringResource(R.string.journal_selection_mode),
                        style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.SemiBold),
                        color = palette.accent,
                    )
                }
                DropdownMenu(
                    expanded = selectionMenuExpanded,
                    onDismissRequest = { selectionMenuExpanded = false },
                ) {
                    SelectionMenuContent(
                        model = model,
                        onDismissMenu = { selectionMenuExpanded = false },
                        palette = palette,
                    )
                }
            }
        }
        // The row scrolls sideways, so any number of medicines fits. The "All" capsule is
        // highlighted exactly when no medicine id is selected, and its click passes null to
        // toggleMedicineFilter.
        Row(
            modifier = Modifier
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 22.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            FilterCapsule(
                text = stringResource(R.string.journal_all),
                selected = state.selectedMedicineIds.isEmpty(),
                onClick = { model.toggleMedicineFilter(null) },
            )
            state.medicines.forEach { medicine ->
                FilterCapsule(
                    text = medicine.name,
                    selected = state.selectedMedicineIds.contains(medicine.id),
                    onClick = { model.toggleMedicineFilter(medicine.id) },
                )
            }
        }
        Column(
            modifier = Modifier
                .padding(horizontal = 22.dp)
                .padding(bottom = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // Twelve-month shifts serve as the previous-year and next-year buttons. One-month
                // shifts step single months.
                CalendarNavButton(
                    icon = PillboxIcon.ChevronDoubleLeft,
                    contentDescription = stringResource(R.string.journal_prev_year),
                    onClick = { model.shiftMonth(-12) },
                )
                CalendarNavButton(
                    icon = PillboxIcon.ChevronLeft,
                    contentDescription = stringResource(R.string.journal_prev_month),
                    onClick = { model.shiftMonth(-1) },
                )
                Text(
                    text = monthTitle,
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                    color = palette.foreground,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    modifier = Modifier.weight(1f),
                )
                CalendarNavButton(
                    icon = PillboxIcon.ChevronRight,
                    contentDescription = stringResource(R.string.journal_next_month),
                    onClick = { model.shiftMonth(1) },
                )
                CalendarNavButton(
                    icon = PillboxIcon.ChevronDoubleRight,
                    contentDescription = stringResource(R.string.journal_next_year),
                    onClick = { model.shiftMonth(12) },
                )
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .glassSurface(26.dp)
                    .padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // The labels run Monday to Sunday to match the Monday start of the grid built by
                // makeDays.
                Row(
                    verticalAlignment = Alignment.Top,
                ) {
                    WeekdayLabel(R.string.weekday_mon, Modifier.weight(1f))
                    WeekdayLabel(R.string.weekday_tue, Modifier.weight(1f))
                    WeekdayLabel(R.string.weekday_wed, Modifier.weight(1f))
                    WeekdayLabel(R.string.weekday_thu, Modifier.weight(1f))
                    WeekdayLabel(R.string.weekday_fri, Modifier.weight(1f))
                    WeekdayLabel(R.string.weekday_sat, Modifier.weight(1f))
                    WeekdayLabel(R.string.weekday_sun, Modifier.weight(1f))
                }
                val days = state.days
                // The fixed 6 by 7 loop matches the 42 days from makeDays. The index guard skips
                // cells that days does not have, for example while the list is still empty.
                for (row in 0 until 6) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        for (col in 0 until 7) {
                            val index = row * 7 + col
                            if (index >= days.size) {
                                continue
                            }
                            val day = days[index]
                            val isSelected = state.selectedDates.contains(day.dayStartMillis)
                            CalendarDayCell(
                                day = day,
                                isSelected = isSelected,
                                onClick = {
                                    if (day.isCurrentMonth) {
                                        model.selectDay(day.dayStartMillis)
                                    }
                                },
                                modifier = Modifier.weight(1f),
                            )
                        }
                    }
                }
            }
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 22.dp)
                .padding(top = 10.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(
                verticalAlignment = Alignment.Bottom,
            ) {
                // A null label, meaning a selection with gaps, falls back to the count of selected
                // days. An empty selection keeps the empty label.
                Text(
                    text = selectionLabel ?: stringResource(R.string.journal_selected_days, state.selectedDates.size),
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                    color = palette.foreground,
                    modifier = Modifier.weight(1f),
                )
                // The summary is hidden when there are no entries, because the empty message below
                // already covers that case.
                if (state.dayEntries.isNotEmpty()) {
                    Text(
                        text = summary,
                        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
                        color = palette.muted,
                    )
                }
            }
            if (state.dayEntries.isEmpty()) {
                Text(
                    text = stringResource(R.string.journal_no_doses_day),
                    style = MaterialTheme.typography.bodyMedium,
                    color = palette.muted,
                    modifier = Modifier.padding(top = 8.dp),
                )
            } else {
                // When more than one day is selected, each row adds its date so doses from
                // different days can be told apart. The undo action only records the target here;
                // unmarkTaken runs after the user confirms in the dialog below.
                state.dayEntries.forEach { row ->
                    JournalDoseRow(
                        occurrence = row,
                        showDate = state.selectedDates.size > 1,
                        onOpen = { onOpenDose(row.medicine.id, row.scheduledAtMillis) },
                        onUntake = { untakeTarget = row },
                    )
                }
            }
            // A warning card that appears only when the view model sets showMissNote.
            if (state.showMissNote) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .glassSurface(20.dp)
                        .padding(horizontal = 18.dp, vertical = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    Text(
                        text = stringResource(R.string.journal_miss_note_title),
                        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                        color = palette.warn,
                    )
                    Text(
                        text = stringResource(R.string.journal_miss_note_body),
                        style = MaterialTheme.typography.bodyMedium,
                        color = palette.foreground.copy(alpha = 0.78f),
                    )
                }
            }
        }
    }
    // The dialog is shown only while exportError holds a message. Both OK and dismiss call
    // clearExportError, which is what removes it.
    exportError?.let { message ->
        AlertDialog(
            onDismissRequest = model::clearExportError,
            confirmButton = {
                TextButton(onClick = model::clearExportError) {
                    Text(stringResource(R.string.action_ok))
                }
            },
            title = { Text(stringResource(R.string.journal_export_error)) },
            text = { Text(message) },
        )
    }
    // unmarkTaken is called only from the confirm button. Every path, including confirm, cancel
    // and dismiss, resets untakeTarget so the dialog closes.
    untakeTarget?.let { dose ->
        AlertDialog(
            onDismissRequest = { untakeTarget = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        model.unmarkTaken(dose)
                        untakeTarget = null
                    },
                ) {
                    Text(stringResource(R.string.action_undo))
                }
            },
            dismissButton = {
                TextButton(onClick = { untakeTarget = null }) {
                    Text(stringResource(R.string.action_cancel))
                }
            },
            title = { Text(stringResource(R.string.undo_taken_confirm_title)) },
            text = {
                Text(stringResource(R.string.undo_taken_confirm_message, dose.medicine.name))
            },
        )
    }
}

/** Export menu: each format closes the menu and writes and shares the selected days' doses. */
@Composable
private fun ExportMenuContent(model: JournalViewModel, context: Context, onDismissMenu: () -> Unit) {
    // The menu is closed before the export starts. Each format passes the context so the view
    // model can write and share the file.
    DropdownMenuItem(
        text = { Text(stringResource(R.string.journal_export_csv)) },
        onClick = {
            onDismissMenu()
            model.export(context, JournalExporter.Format.csv)
        },
    )
    DropdownMenuItem(
        text = { Text(stringResource(R.string.journal_export_pdf)) },
        onClick = {
            onDismissMenu()
            model.export(context, JournalExporter.Format.pdf)
        },
    )
}

/** Selection-mode menu: the current mode is tinted with the accent and checked. */
@Composable
private fun SelectionMenuContent(model: JournalViewModel, onDismissMenu: () -> Unit, palette: ThemePalette) {
    // The menu reads uiState again itself, so the tint and check mark follow the mode even when it
    // changes while the menu is open.
    val current = model.uiState.collectAsState().value.selectionMode
    DateSelectionMode.entries.forEach { mode ->
        val tint = if (mode == current) palette.accent else palette.foreground
        DropdownMenuItem(
            text = { Text(stringResource(mode.titleRes), color = tint) },
            leadingIcon = { PillboxIconImage(icon = mode.icon, size = 18.dp, tint = tint) },
            trailingIcon = if (mode == current) {
                { PillboxIconImage(icon = PillboxIcon.Check, size = 16.dp, tint = palette.accent) }
            } else {
                // Passing null leaves out the trailing slot for modes that are not active.
                null
            },
            onClick = {
                onDismissMenu()
                model.setSelectionMode(mode)
            },
        )
    }
}

/**
 * A centred, small, muted weekday heading. It shares the row width equally through the weight
 * modifier the caller passes in.
 */
@Composable
private fun WeekdayLabel(@StringRes labelRes: Int, modifier: Modifier = Modifier) {
    val palette = LocalPillboxPalette.current
    Text(
        text = stringResource(labelRes),
        color = palette.muted,
        fontSize = 11.sp,
        fontWeight = FontWeight.Medium,
        modifier = modifier.padding(bottom = 4.dp),
        textAlign = TextAlign.Center,
    )
}

/**
 * Selection is shown only by colour and font weight. Long medicine names are cut to one line with
 * an ellipsis.
 */
@Composable
private fun FilterCapsule(text: String, selected: Boolean, onClick: () -> Unit) {
    val palette = LocalPillboxPalette.current
    Text(
        text = text,
        style = MaterialTheme.typography.bodyMedium,
        color = if (selected) palette.accent else palette.foreground.copy(alpha = 0.78f),
        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        modifier = Modifier
            .glassCapsule()
            .clickable(onClick = onClick)
            .padding(horizontal = 15.dp, vertical = 8.dp),
    )
}

/**
 * A 40 dp square touch target around an 18 dp icon. The content description gives the icon-only
 * button its accessible label.
 */
@Composable
private fun CalendarNavButton(icon: PillboxIcon, contentDescription: String, onClick: () -> Unit) {
    val palette = LocalPillboxPalette.current
    Box(
        modifier = Modifier
            .size(40.dp)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        PillboxIconImage(
            icon = icon,
            contentDescription = contentDescription,
            size = 18.dp,
            tint = palette.foreground.copy(alpha = 0.78f),
        )
    }
}

/**
 * Draws one grid cell: the day number, an optional status marker, and colours chosen by
 * dayForeground and dayBackground. Clicks are enabled only for days of the displayed month.
 */
@Composable
private fun CalendarDayCell(
    day: JournalCalendarDay,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val palette = LocalPillboxPalette.current
    // Today's day start is remembered, so it is computed once when the cell is first composed and
    // then compared with day.dayStartMillis.
    val today = remember { DoseSchedule.startOfDay(System.currentTimeMillis()) }
    val isToday = day.dayStartMillis == today
    val shape = RoundedCornerShape(14.dp)
    val foreground = dayForeground(day, isSelected, isToday, palette)
    val background = dayBackground(day, isSelected, palette)
    // The accent outline marks today only when it is in the displayed month and not selected. A
    // selected day already has the accent fill.
    val border = when {
        isToday && !isSelected && day.isCurrentMonth -> {
            Modifier.border(1.5.dp, palette.accent, shape)
        }
        else -> Modifier
    }
    Column(
        modifier = modifier
            .height(48.dp)
            .background(background, shape)
            .then(border)
            .clickable(enabled = day.isCurrentMonth, onClick = onClick)
            .padding(vertical = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Text(
            text = day.dayNumber.toString(),
            fontSize = 14.sp,
            fontWeight = if (isToday || isSelected) FontWeight.Bold else FontWeight.Normal,
            fontFamily = FontFamily.Monospace,
            color = foreground,
        )
        val marker = dayStatusSymbol(day.highlight)
        // The marker appears only for days of the displayed month that have a symbol.
        if (day.isCurrentMonth && marker != null) {
            Text(
                text = marker,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 10.sp,
                color = dayStatusColor(day.highlight, isSelected, palette),
            )
        } else {
            // The spacer takes the marker's place, so every cell keeps the same layout whether or
            // not a marker is shown.
            Spacer(modifier = Modifier.height(8.dp))
        }
    }
}

@Composable
private fun JournalDoseRow(
    occurrence: DoseOccurrence,
    showDate: Boolean,
    onOpen: () -> Unit,
    onUntake: () -> Unit,
) {
    val palette = LocalPillboxPalette.current
    // A taken dose with a recorded time shows when it was actually taken. If formatting that time
    // gives null, the scheduled time is used instead. Every other status shows the scheduled time.
    val timeLabel = when {
        occurrence.status == DoseOccurrenceStatus.taken && occurrence.takenAtMillis != null -> {
            formatTimeLabel(occurrence.takenAtMillis) ?: formatTimeLabel(occurrence.scheduledAtMillis)
        }
        else -> formatTimeLabel(occurrence.scheduledAtMillis)
    }
    // The status is lowercased so it reads as part of the "time · status" subtitle line.
    val statusLabel = statusLabel(occurrence.status).lowercase(Locale.getDefault())
    val subtitle = if (showDate) {
        // With several days selected, the subtitle starts with a short date, for example "5 Mar ·
        // 08:00 · taken".
        val date = SimpleDateFormat("d MMM", Locale.getDefault()).format(Date(occurrence.scheduledAtMillis))
        "$date · $timeLabel · $statusLabel"
    } else {
        "$timeLabel · $statusLabel"
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .glassSurface(22.dp)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            modifier = Modifier
                .weight(1f)
                .clickable(onClick = onOpen),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A tile tinted with the medicine's label colour shows the uppercased first letter of
            // its name. An empty name leaves the tile blank.
            Box(
                modifier = Modifier
                    .size(52.dp)
                    .background(
                        medicineLabelColor(occurrence.medicine.labelColor.name).copy(alpha = 0.35f),
                        RoundedCornerShape(18.dp),
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = occurrence.medicine.name.take(1).uppercase(Locale.ROOT),
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                    color = palette.foreground,
                )
            }
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = occurrence.medicine.name,
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontWeight = FontWeight.SemiBold,
                        letterSpacing = (-0.4).sp,
                    ),
                    color = palette.foreground,
                )
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.bodySmall,
                    color = palette.muted,
                )
            }
        }
        // The Journal variant of the trailing view wires undo to onUntake, which opens the
        // confirmation dialog, and open to onOpen, the same action as tapping the row.
        DoseCardTrailingView(
            status = occurrence.status,
            trailing = DoseCardTrailing.Journal,
            onUndo = onUntake,
            onOpen = onOpen,
        )
    }
}

@Composable
internal fun statusLabel(status: DoseOccurrenceStatus): String {
    return when (status) {
        DoseOccurrenceStatus.upcoming -> stringResource(R.string.status_upcoming)
        DoseOccurrenceStatus.due -> stringResource(R.string.status_due)
        DoseOccurrenceStatus.taken -> stringResource(R.string.status_taken)
        DoseOccurrenceStatus.missed -> stringResource(R.string.status_missed)
        DoseOccurrenceStatus.snoozed -> stringResource(R.string.status_snoozed)
    }
}

/**
 * Returns null for empty and future days. CalendarDayCell then shows a spacer instead of a marker.
 */
private fun dayStatusSymbol(highlight: DayHighlight): String? {
    return when (highlight) {
        DayHighlight.completed -> "✓"
        DayHighlight.missed -> "!"
        DayHighlight.today -> "●"
        DayHighlight.empty, DayHighlight.future -> null
    }
}

private fun dayStatusColor(highlight: DayHighlight, selected: Boolean, palette: ThemePalette): Color {
    // A selected day has an accent background, so its marker is drawn in near-white whatever the
    // highlight is.
    if (selected) return Color.White.copy(alpha = 0.9f)
    return when (highlight) {
        DayHighlight.completed -> palette.success
        DayHighlight.missed -> palette.danger
        DayHighlight.today -> palette.accent
        DayHighlight.empty, DayHighlight.future -> Color.Transparent
    }
}

/**
 * Checks run in priority order: a day outside the month is faded, then selected, then today, then
 * the highlight decides. For example, a selected day that is also today is drawn white, not in the
 * accent colour.
 */
private fun dayForeground(
    day: JournalCalendarDay,
    selected: Boolean,
    isToday: Boolean,
    palette: ThemePalette,
): Color {
    if (!day.isCurrentMonth) return palette.muted.copy(alpha = 0.35f)
    if (selected) return Color.White
    if (isToday) return palette.accent
    return when (day.highlight) {
        // Opaque blend of 65% success and 35% foreground.
        DayHighlight.completed -> Color(
            red = palette.success.red * 0.65f + palette.foreground.red * 0.35f,
            green = palette.success.green * 0.65f + palette.foreground.green * 0.35f,
            blue = palette.success.blue * 0.65f + palette.foreground.blue * 0.35f,
            alpha = 1f,
        )
        DayHighlight.missed -> palette.danger
        else -> palette.foreground.copy(alpha = 0.78f)
    }
}

private fun dayBackground(day: JournalCalendarDay, selected: Boolean, palette: ThemePalette): Color {
    // Selection is checked first, so a selected day gets the accent fill even before the
    // outside-the-month check.
    if (selected) return palette.accent
    if (!day.isCurrentMonth) return Color.Transparent
    return when (day.highlight) {
        // Completed and missed days get light tints of their status colours. Every other highlight
        // leaves the cell unfilled.
        DayHighlight.completed -> palette.success.copy(alpha = 0.14f)
        DayHighlight.missed -> palette.danger.copy(alpha = 0.12f)
        else -> Color.Transparent
    }
}
