/*
 * Handles dose-alarm and sync broadcasts on an IO coroutine, using goAsync to keep the receiver
 * alive until the work ends. For a dose alarm, the medicine ids are looked up in the repository. A
 * notification is shown for those found, with the stored snooze length. The live activity is then
 * resynced if that preference is on, while a sync action only resyncs.
 */
package com.brarovo.pillbox.reminders

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.brarovo.pillbox.data.prefs.AppPreferencesStore
import com.brarovo.pillbox.data.repo.PillboxRepository

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@AndroidEntryPoint
class DoseAlarmReceiver : Hilt_DoseAlarmReceiver() {

    @Inject lateinit var prefs: AppPreferencesStore
    @Inject lateinit var repository: PillboxRepository
    @Inject lateinit var scheduler: ReminderScheduler

    override fun onReceive(context: Context, intent: Intent) {
        // This call must come first, because the Hilt base class injects the lateinit fields here.
        super.onReceive(context, intent)
        when (intent.action) {
            ReminderScheduler.ACTION_DOSE_ALARM -> {
                // If there is no id array, handling stops with no notification and no sync.
                val medicineIds = intent.getIntArrayExtra(ReminderScheduler.EXTRA_MEDICINE_IDS) ?: return
                val scheduledAt = intent.getLongExtra(ReminderScheduler.EXTRA_SCHEDULED_AT, 0L)
                val kind = intent.getStringExtra(ReminderScheduler.EXTRA_KIND) ?: ReminderScheduler.KIND_PRIMARY
                val pending = goAsync()
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        // Ids that are not found are dropped, and if none remain, only the sync
                        // check runs.
                        val medicines = medicineIds.toList().mapNotNull { repository.medicine(it) }
                        if (medicines.isNotEmpty()) {
                            val snooze = prefs.snoozeMinutes.first()
                            DoseNotificationHelper.showDoseReminder(context, medicines, scheduledAt, kind, snooze)
                        }
                        if (prefs.liveActivityEnabled.first()) {
                            scheduler.syncLiveActivity()
                        }
                    } finally {
                        // finish is called in finally, so the pending result is released even if a
                        // lookup or sync throws.
                        pending.finish()
                    }
                }
            }
            ReminderScheduler.ACTION_LIVE_ACTIVITY_SYNC -> {
                val pending = goAsync()
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        scheduler.syncLiveActivity()
                    } finally {
                        pending.finish()
                    }
                }
            }
        }
    }
}
