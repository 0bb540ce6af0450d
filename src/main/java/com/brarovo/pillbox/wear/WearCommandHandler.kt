package com.brarovo.pillbox.wear

import android.content.Context
import android.util.Log
import com.brarovo.pillbox.analytics.AnalyticsDoseSource
import com.brarovo.pillbox.analytics.AnalyticsEvent
import com.brarovo.pillbox.analytics.AnalyticsService
import com.brarovo.pillbox.data.prefs.AppPreferencesStore
import com.brarovo.pillbox.data.repo.PillboxRepository
import com.brarovo.pillbox.domain.DoseRecord
import com.brarovo.pillbox.domain.DoseRecordStatus
import com.brarovo.pillbox.reminders.ReminderScheduler
import com.brarovo.pillbox.widgets.TodayProgressWidgets
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class WearCommandHandler @Inject constructor(
    @ApplicationContext private val context: Context,
    private val repository: PillboxRepository,
    private val prefs: AppPreferencesStore,
    private val scheduler: ReminderScheduler,
    private val publisher: WearSnapshotPublisher,
    private val analytics: AnalyticsService,
) {

    suspend fun handle(incoming: WearIncomingCommand): Boolean {
        return try {
            when(incoming.command) {
                WearDoseCommand.take -> return handleTake(incoming)
                WearDoseCommand.unmark -> return handleUnmark(incoming)
                WearDoseCommand.snooze -> return handleSnooze(incoming)
                WearDoseCommand.skip -> return handleSkip(incoming)
                WearDoseCommand.setProfile -> {
                    val profileId = incoming.profileId ?: return false
                    prefs.setActiveProfileId(profileId)
                    scheduler.rescheduleAll()
                }
                WearDoseCommand.requestSync -> {
                    publisher.publishNow()
                    return true
                }
            }
            TodayProgressWidgets.reload(context)
            publisher.publishNow()
            true
        } catch (e: Exception) {
            Log.e(TAG, "Wear command failed", e)
            false
        }
    }

    private suspend fun handleTake(incoming: WearIncomingCommand): Boolean {
        val medicineId = incoming.medicineId ?: return false
        val scheduledAtMillis = incoming.scheduledAtMillis ?: return false
        repository.saveTakenDose(
            DoseRecord(
                medicineId = medicineId,
                scheduledAtMillis = scheduledAtMillis,
                status = DoseRecordStatus.taken,
            ),
            decrementInventory = true,
        )
        analytics.log(AnalyticsEvent.DoseTaken(AnalyticsDoseSource.watch, 1))
        scheduler.rescheduleAll()
        TodayProgressWidgets.reload(context)
        publisher.publishNow()
        return true
    }

    private suspend fun handleUnmark(incoming: WearIncomingCommand): Boolean {
        val medicineId = incoming.medicineId ?: return false
        val scheduledAtMillis = incoming.scheduledAtMillis ?: return false
        val outcome = repository.clearTakenDose(medicineId, scheduledAtMillis, restoreInventory = true)
        if (!outcome.didClear) return false
        scheduler.rescheduleAll()
        TodayProgressWidgets.reload(context)
        publisher.publishNow()
        return true
    }

    private suspend fun handleSnooze(incoming: WearIncomingCommand): Boolean {
        val medicineId = incoming.medicineId ?: return false
        val scheduledAtMillis = incoming.scheduledAtMillis ?: return false
        val now = System.currentTimeMillis()
        repository.saveSnoozedDose(
            medicineId = medicineId,
            scheduledAtMillis = scheduledAtMillis,
            snoozedUntilMillis = now + prefs.snoozeMillis(),
        )
        analytics.log(AnalyticsEvent.DoseSnoozed(AnalyticsDoseSource.watch, 1))
        scheduler.rescheduleAll()
        TodayProgressWidgets.reload(context)
        publisher.publishNow()
        return true
    }

    private suspend fun handleSkip(incoming: WearIncomingCommand): Boolean {
        val medicineId = incoming.medicineId ?: return false
        val scheduledAtMillis = incoming.scheduledAtMillis ?: return false
        repository.saveMissedDose(medicineId, scheduledAtMillis)
        analytics.log(AnalyticsEvent.DoseSkipped(AnalyticsDoseSource.watch, 1))
        scheduler.rescheduleAll()
        TodayProgressWidgets.reload(context)
        publisher.publishNow()
        return true
    }

    companion object {
        private const val TAG = "WearCommand"
    }
}
