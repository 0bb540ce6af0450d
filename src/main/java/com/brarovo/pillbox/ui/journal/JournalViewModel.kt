/*
 * Drives the journal screen by keeping the selection mode, selected days, medicine filter and
 * shown month in private state flows, and merging them with the active profile and due window from
 * preferences. Each new set of inputs restarts the repository queries through flatMapLatest, and
 * buildState turns medicines and records into calendar days, dose entries and a summary key. The
 * action methods only write those flows, so the screen sees their effect through uiState.
 * unmarkTaken and export run repository and file work in viewModelScope, and export reports
 * failures through exportError.
 */
package com.brarovo.pillbox.ui.journal

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarovo.pillbox.R
import com.brarovo.pillbox.analytics.AnalyticsEvent
import com.brarovo.pillbox.analytics.AnalyticsService
import com.brarovo.pillbox.data.prefs.AppPreferencesStore
import com.brarovo.pillbox.data.repo.PillboxRepository
import com.brarovo.pillbox.domain.DoseOccurrence
import com.brarovo.pillbox.domain.DoseOccurrenceStatus
import com.brarovo.pillbox.domain.DoseRecordStatus
import com.brarovo.pillbox.domain.DoseSchedule
import com.brarovo.pillbox.domain.DoseScheduleBuilder
import com.brarovo.pillbox.journal.JournalExporter
import com.brarovo.pillbox.reminders.ReminderScheduler
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class JournalViewModel @Inject constructor(
    private val repository: PillboxRepository,
    private val prefs: AppPreferencesStore,
    private val analytics: AnalyticsService,
    private val reminderScheduler: ReminderScheduler,
) : ViewModel() {
    private val selectionMode = MutableStateFlow(DateSelectionMode.single)
    /**
     * Holds day-start millis; starts as today so the list is never blank on first load.
     */
    private val selectedDates = MutableStateFlow(setOf(DoseSchedule.startOfDay(System.currentTimeMillis())))
    private val selectedMedicineIds = MutableStateFlow<Set<Int>>(emptySet())
    private val monthStart = MutableStateFlow(startOfMonth(System.currentTimeMillis()))
    /**
     * First tapped day of an unfinished range in range mode; null when no range is pending.
     */
    private val rangeAnchor = MutableStateFlow<Long?>(null)

    /**
     * Snapshot of every input to buildState; month is first read from monthStart.value and then
     * replaced by the second combine, so month changes also emit.
     */
    private data class JournalCombine(
        val profileId: Int,
        val dueMin: Int,
        val mode: DateSelectionMode,
        val dates: Set<Long>,
        val medIds: Set<Int>,
        val month: Long,
    )

    /**
     * Moves only the shown calendar month; the selected days and filter stay as they are.
     */
    fun shiftMonth(deltaMonths: Int) {
        monthStart.update { startOfMonth(addMonths(it, deltaMonths)) }
    }

    /**
     * Switching modes collapses the selection to one day: today if it was selected, else the
     * earliest selected day, else today. For example, with the 3rd and 5th selected and today the
     * 10th, the 3rd is kept. In range mode that day becomes the anchor, so the next tap completes
     * a range.
     */
    fun setSelectionMode(mode: DateSelectionMode) {
        if (selectionMode.value == mode) return
        selectionMode.value = mode
        val current = DoseSchedule.startOfDay(System.currentTimeMillis())
        val keep = selectedDates.value
        val single = when {
            current in keep -> current
            else -> keep.minOrNull() ?: current
        }
        selectedDates.value = setOf(single)
        rangeAnchor.value = if (mode == DateSelectionMode.range) single else null
    }

    fun toggleMedicineFilter(medicineId: Int?) {
        // Null clears the filter; an empty set means every medicine is shown.
        if (medicineId == null) {
            selectedMedicineIds.value = emptySet()
            return
        }
        selectedMedicineIds.update { ids ->
            val next = ids.toMutableSet()
            // add returns false when the id is already present, so the same call toggles it off.
            if (!next.add(medicineId)) next.remove(medicineId)
            val allCount = uiState.value.medicines.size
            // Selecting every medicine collapses to the empty set, which has the same meaning. For
            // example, with 3 medicines and {1, 2} selected, toggling 3 gives {}. Before the first
            // state is built the count is 0, so no collapse happens.
            if (allCount > 0 && next.size == allCount) emptySet() else next
        }
    }

    fun selectDay(dayStartMillis: Long) {
        val day = DoseSchedule.startOfDay(dayStartMillis)
        when (selectionMode.value) {
            DateSelectionMode.single -> {
                selectedDates.value = setOf(day)
                rangeAnchor.value = null
            }
            DateSelectionMode.range -> {
                val anchor = rangeAnchor.value
                // A first tap, or tapping the anchor again, starts a range of one day.
                if (anchor == null || anchor == day) {
                    selectedDates.value = setOf(day)
                    rangeAnchor.value = day
                } else {
                    // A second, different tap fills the selection with datesBetween and clears the
                    // anchor, so a third tap starts a new range.
                    selectedDates.value = datesBetween(anchor, day)
                    rangeAnchor.value = null
                }
            }
            DateSelectionMode.multiple -> {
                selectedDates.update { dates ->
                    val next = dates.toMutableSet()
                    if (next.contains(day)) {
                        // The last remaining day is never removed, so multiple mode keeps at least
                        // one day selected.
                        if (next.size > 1) next.remove(day)
                    } else {
                        next.add(day)
                    }
                    next
                }
                rangeAnchor.value = null
            }
        }
    }

    fun unmarkTaken(occurrence: DoseOccurrence) {
        viewModelScope.launch {
            val cleared = repository.clearTakenDose(
                occurrence.medicine.id,
                occurrence.scheduledAtMillis,
                true,
            )
            // Reminders are rescheduled only when the repository reports that a taken dose was
            // actually cleared.
            if (cleared.didClear) reminderScheduler.rescheduleAll()
        }
    }

    private val _exportError = MutableStateFlow<String?>(null)
    /**
     * Message for the screen to show; null while there is no export error.
     */
    val exportError: StateFlow<String?> = _exportError.asStateFlow()

    fun clearExportError() {
        _exportError.value = null
    }

    fun export(context: Context, format: JournalExporter.Format) {
        viewModelScope.launch {
            try {
                val profileId = prefs.activeProfileId.first()
                val today = DoseSchedule.startOfDay(System.currentTimeMillis())
                val dates = selectedDates.value
                // Falls back to today when nothing is selected.
                val selected = if (dates.isEmpty()) {
                    setOf(today)
                } else {
                    dates
                }
                val from = selected.minOrNull() ?: today
                // One day is added to the start of the last day, so the query window covers that
                // whole day.
                val to = (selected.maxOrNull() ?: today) + TimeUnit.DAYS.toMillis(1)
                val medicines = repository.fetchMedicines(profileId)
                // fetchDoseRecords takes only a time window, so records are kept only when their
                // medicine belongs to the active profile.
                val records = repository.fetchDoseRecords(from, to).filter { record -> medicines.any { it.id == record.medicineId } }
                val filtered = JournalExporter.filterRecords(records, selected, selectedMedicineIds.value)
                val rows = JournalExporter.rows(medicines, filtered) { status ->
                    when (status) {
                        DoseRecordStatus.taken -> context.getString(R.string.status_taken)
                        DoseRecordStatus.missed -> context.getString(R.string.status_missed)
                        // Snoozed records are labelled with the snooze action string.
                        DoseRecordStatus.snoozed -> context.getString(R.string.action_snooze)
                    }
                }
                val bytes = when (format) {
                    JournalExporter.Format.csv -> JournalExporter.makeCsv(rows)
                    JournalExporter.Format.pdf -> JournalExporter.makePdf(
                        rows,
                        context.getString(R.string.tab_journal),
                        context.getString(R.string.journal_no_doses_day),
                        Locale.getDefault(),
                    )
                }
                // The name uses a seconds timestamp, so two exports in the same second write to
                // the same file.
                val file = File(context.cacheDir, "pillbox-journal-${System.currentTimeMillis() / 1000}.${format.fileExtension}")
                file.writeBytes(bytes)
                analytics.log(AnalyticsEvent.JournalExported(format.fileExtension))
                // getUriForFile throws IllegalArgumentException when no FileProvider with this
                // authority covers the cache directory; the catch below reports it.
                val uri = FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.files",
                    file,
                )
                val send = Intent(Intent.ACTION_SEND).apply {
                    type = format.mimeType
                    putExtra(Intent.EXTRA_STREAM, uri)
                    // Lets the app chosen in the chooser read the shared file.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                context.startActivity(Intent.createChooser(send, context.getString(R.string.journal_export)))
            } catch (e: Exception) {
                // Any failure along the way ends here; the string resource is used when the
                // exception has no message.
                _exportError.value = e.message ?: context.getString(R.string.journal_export_error)
            }
        }
    }

    /**
     * Five inputs go through the typed combine, and monthStart is joined by a second combine.
     * flatMapLatest cancels the previous repository subscription whenever the inputs change.
     * WhileSubscribed(5_000) keeps the upstream alive for five seconds after the last collector
     * leaves, and JournalUiState() is the value shown before the first emission.
     */
    val uiState: StateFlow<JournalUiState> = combine(
        prefs.activeProfileId,
        prefs.dueWindowMinutes,
        selectionMode,
        selectedDates,
        selectedMedicineIds,
    ) { profileId, dueMin, mode, dates, medIds ->
        JournalCombine(
            profileId = profileId,
            dueMin = dueMin,
            mode = mode,
            dates = dates,
            medIds = medIds,
            month = monthStart.value,
        )
    }.combine(monthStart) { params, month ->
        params.copy(month = month)
    }.flatMapLatest { params ->
        val monthStartMillis = params.month
        // Records from one month before to two months after the shown month
        combine(
            repository.observeMedicines(params.profileId),
            repository.observeDoseRecords(
                addMonths(monthStartMillis, -1),
                addMonths(monthStartMillis, 2),
            ),
        ) { medicines, records ->
            buildState(params, medicines, records)
        }
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        JournalUiState(),
    )

    /**
     * Only records from the observed window around the shown month are passed in, and the calendar
     * days from makeDays use the same lists.
     */
    private fun buildState(
        params: JournalCombine,
        medicines: List<com.brarovo.pillbox.domain.Medicine>,
        records: List<com.brarovo.pillbox.domain.DoseRecord>,
    ): JournalUiState {
        val cal = Calendar.getInstance()
        // The due window in minutes becomes millis; for example, 30 gives 1,800,000.
        val dueMs = TimeUnit.MINUTES.toMillis(params.dueMin.toLong())
        val now = System.currentTimeMillis()
        val todayStart = DoseSchedule.startOfDay(now, cal)
        val days = makeDays(params.month, medicines, records, dueMs, now, cal)
        // Occurrences are built for each selected day and then sorted by scheduled time across all
        // days.
        var doses = params.dates.sorted()
            .flatMap { date ->
                DoseScheduleBuilder.occurrences(
                    medicines,
                    records,
                    date,
                    now,
                    dueMs,
                    cal,
                )
            }
            .sortedBy { it.scheduledAtMillis }
        // The medicine filter is applied after the occurrences are built; an empty set leaves all
        // of them.
        if (params.medIds.isNotEmpty()) {
            doses = doses.filter { it.medicine.id in params.medIds }
        }
        val takenCount = doses.filter { it.status == DoseOccurrenceStatus.taken }.size
        val missedSelected = doses.any { it.status == DoseOccurrenceStatus.missed }
        // Only misses on days before today set showMissNote.
        val hasMissedInPast = doses.any { it.status == DoseOccurrenceStatus.missed && DoseSchedule.startOfDay(it.scheduledAtMillis) < todayStart }
        val isPastDaySelected = params.dates.any { it < todayStart }
        // Summary key: "empty", "miss", "all" or "counts:<taken>:<pending>"
        val daySummary = when {
            doses.isEmpty() -> "empty"
            missedSelected && isPastDaySelected -> "miss"
            takenCount == doses.size -> "all"
            else -> {
                val waitingCount = doses.filter {
                    it.status == DoseOccurrenceStatus.due ||
                        it.status == DoseOccurrenceStatus.upcoming ||
                        it.status == DoseOccurrenceStatus.snoozed
                }.size
                "counts:$takenCount:$waitingCount"
            }
        }

        return JournalUiState(
            profileId = params.profileId,
            medicines = medicines,
            selectedMedicineIds = params.medIds,
            monthStartMillis = params.month,
            days = days,
            selectionMode = params.mode,
            selectedDates = params.dates,
            dayEntries = doses,
            daySummary = daySummary,
            showMissNote = hasMissedInPast,
            dueWindowMinutes = params.dueMin,
        )
    }
}
