/*
 * Acts on a dose reminder's action. It reads the medicine ids, scheduled time, title and analytics
 * source from the intent. It then records the outcome for each medicine in the repository and logs
 * one analytics event for the whole batch. Finally it clears the notification and reschedules all
 * alarms. The work runs on the IO dispatcher while goAsync keeps the broadcast alive until finish
 * is called.
 */
package com.brarovo.pillbox.reminders

import android.content.Context
import android.content.Intent

import com.brarovo.pillbox.analytics.AnalyticsDoseSource
import com.brarovo.pillbox.analytics.AnalyticsEvent
import com.brarovo.pillbox.analytics.AnalyticsService
import com.brarovo.pillbox.data.prefs.AppPreferencesStore
import com.brarovo.pillbox.data.repo.PillboxRepository
import com.brarovo.pillbox.domain.DoseRecord
import com.brarovo.pillbox.domain.DoseRecordStatus

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Take / Snooze / Skip from a dose reminder or the live activity. */
@AndroidEntryPoint
class DoseActionReceiver : Hilt_DoseActionReceiver() {

    @Inject lateinit var repository: PillboxRepository
    @Inject lateinit var prefs: AppPreferencesStore
    @Inject lateinit var scheduler: ReminderScheduler
    @Inject lateinit var analytics: AnalyticsService

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        // Without the ids array there is nothing to act on, so the broadcast ends here, before
        // goAsync.
        val medicineIds = intent.getIntArrayExtra(ReminderScheduler.EXTRA_MEDICINE_IDS) ?: return
        // A missing extra reads as 0, which is passed on unchanged to the repository, scheduler
        // and notification calls.
        val scheduledAt = intent.getLongExtra(ReminderScheduler.EXTRA_SCHEDULED_AT, 0L)
        val title = intent.getStringExtra(ReminderScheduler.EXTRA_TITLE).orEmpty()
        val sourceRaw = intent.getStringExtra(ReminderScheduler.EXTRA_ANALYTICS_SOURCE)
        // An unknown or missing source string falls back to notification.
        val source = AnalyticsDoseSource.entries.find { it.raw == sourceRaw } ?: AnalyticsDoseSource.notification
        // The finally block below finishes this on every path, including the early return for an
        // unknown action and any thrown exception.
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                when (intent.action) {
                    ReminderScheduler.ACTION_TAKE -> {
                        medicineIds.forEach { id ->
                            val outcome = repository.saveTakenDose(
                                DoseRecord(medicineId = id, scheduledAtMillis = scheduledAt, status = DoseRecordStatus.taken),
                                decrementInventory = true,
                            )
                            // Low-stock alerts go out per medicine, and a null stock count is
                            // reported as 0.
                            if (outcome.isLowStock) {
                                outcome.updatedMedicine?.let {
                                    scheduler.notifyLowStock(it.name, it.quantityInStock ?: 0)
                                }
                            }
                        }
                        // The count is the batch size; for example, a combined reminder for two
                        // medicines logs 2.
                        analytics.log(AnalyticsEvent.DoseTaken(source, medicineIds.size))
                    }
                    ReminderScheduler.ACTION_SNOOZE -> {
                        // One deadline is computed for the whole batch, so every medicine wakes
                        // together; for example, a 10-minute snooze setting at 12:00 gives 12:10
                        // for all of them.
                        val until = System.currentTimeMillis() + prefs.snoozeMillis()
                        medicineIds.forEach { id ->
                            repository.saveSnoozedDose(id, scheduledAt, until)
                            scheduler.scheduleSnooze(id, scheduledAt, until, title)
                        }
                        analytics.log(AnalyticsEvent.DoseSnoozed(source, medicineIds.size))
                    }
                    ReminderScheduler.ACTION_SKIP -> {
                        medicineIds.forEach { id -> repository.saveMissedDose(id, scheduledAt) }
                        analytics.log(AnalyticsEvent.DoseSkipped(source, medicineIds.size))
                    }
                    else -> return@launch
                }
                // Reached only for the three known actions, since any other action has already
                // returned.
                DoseNotificationHelper.cancel(context, medicineIds, scheduledAt)
                // rescheduleAll also syncs the live activity.
                scheduler.rescheduleAll()
            } finally {
                pending.finish()
            }
        }
    }
}
