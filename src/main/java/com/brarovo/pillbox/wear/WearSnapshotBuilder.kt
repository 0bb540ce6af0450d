/*
 * Builds one snapshot of today's doses, the profiles and the display preferences for the watch
 * side. It reads the active profile and preferences, then fetches the enabled medicines and the
 * records for today's window. DoseScheduleBuilder turns these into occurrences, and each
 * occurrence becomes a WearDoseItem whose status is mapped by toWear. The items are counted into
 * taken and total, and then packed with the profile list into a WearDoseSnapshot.
 */
package com.brarovo.pillbox.wear

import android.content.Context
import com.brarovo.pillbox.R
import com.brarovo.pillbox.data.prefs.AppPreferencesStore
import com.brarovo.pillbox.data.repo.PillboxRepository
import com.brarovo.pillbox.domain.DoseOccurrenceStatus
import com.brarovo.pillbox.domain.DoseSchedule
import com.brarovo.pillbox.domain.DoseScheduleBuilder
import com.brarovo.pillbox.domain.formatTimeLabel
import com.brarovo.pillbox.domain.markLetter
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import java.util.concurrent.TimeUnit

@Singleton
class WearSnapshotBuilder @Inject constructor(
    @ApplicationContext private val context: Context,
    private val repository: PillboxRepository,
    private val prefs: AppPreferencesStore,
) {
    /**
     * Each preference is read with first(), which takes its current value once; later changes
     * appear only in the next call to build.
     */
    suspend fun build(): WearDoseSnapshot {
        val profileId = prefs.activeProfileId.first()
        val profiles = repository.fetchProfiles()
        // Disabled medicines are dropped here, so they add to neither taken nor total.
        val medicines = repository.fetchMedicines(profileId).filter { it.isEnabled }
        // Read the clock once so that the day window, every dose status and updatedAtMillis all
        // refer to the same instant.
        val now = System.currentTimeMillis()
        val startOfDay = DoseSchedule.startOfDay(now)
        // The window ends exactly 24 hours after the instant that DoseSchedule.startOfDay returns
        // for now.
        val endOfDay = startOfDay + TimeUnit.DAYS.toMillis(1)
        val dueWindow = prefs.dueWindowMillis()
        val records = repository.fetchDoseRecords(startOfDay, endOfDay)
        // Statuses are judged against now and dueWindow, so building again a little later can turn
        // a dose from upcoming into due or missed.
        val occ = DoseScheduleBuilder.occurrences(medicines, records, startOfDay, now, dueWindow)
        // An occurrence with no record gets recordId 0, and form and label color go across as
        // their enum names.
        val doses = occ.map { o ->
            WearDoseItem(
                medicineId = o.medicine.id,
                medicineName = o.medicine.name,
                dosage = o.medicine.dosage,
                formLabel = o.medicine.form.name,
                markLetter = o.medicine.markLetter(),
                labelColorRaw = o.medicine.labelColor.name,
                scheduledAtMillis = o.scheduledAtMillis,
                status = o.status.toWear(),
                recordId = o.recordId ?: 0,
                timeLabel = formatTimeLabel(o.scheduledAtMillis),
            )
        }
        // Only taken doses count here; snoozed and missed ones still add to total.
        val taken = doses.count { it.status == WearDoseStatus.taken }
        // The label is resolved once, outside the profile loop, and shared by every profile that
        // needs it.
        val defaultProfileLabel = context.getString(R.string.profile_default_name)
        return WearDoseSnapshot(
            updatedAtMillis = now,
            // Nothing in this app sells a Pro tier, so the phone never claims it.
            isPro = false,
            activeProfileId = profileId,
            snoozeMinutes = prefs.snoozeMinutes.first(),
            taken = taken,
            total = doses.size,
            profiles = profiles.map {
                // A profile whose stored name is the default, or whose name is blank, such as "
                // ", is shown with the localized default label.
                WearProfileItem(
                    id = it.id,
                    name = if (!it.hasDefaultStoredName && it.name.isNotBlank()) it.name else defaultProfileLabel,
                )
            },
            doses = doses,
            appThemeRaw = prefs.appTheme.first(),
            backgroundStyleRaw = prefs.backgroundStyle.first(),
            colorAppearanceRaw = prefs.colorAppearance.first().name,
            minimumSupportedVersion = prefs.minimumSupportedVersion.first(),
        )
    }

    /**
     * The when is used as an expression, so it must cover every DoseOccurrenceStatus; adding a
     * status breaks compilation here until that status is mapped.
     */
    private fun DoseOccurrenceStatus.toWear(): WearDoseStatus = when (this) {
        DoseOccurrenceStatus.upcoming -> WearDoseStatus.upcoming
        DoseOccurrenceStatus.due -> WearDoseStatus.due
        DoseOccurrenceStatus.taken -> WearDoseStatus.taken
        DoseOccurrenceStatus.missed -> WearDoseStatus.missed
        DoseOccurrenceStatus.snoozed -> WearDoseStatus.snoozed
    }
}
