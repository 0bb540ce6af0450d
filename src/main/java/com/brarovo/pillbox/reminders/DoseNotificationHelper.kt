/*
 * Builds and posts local notifications for medicine doses: a high-priority reminder for each
 * scheduled slot, one low-priority ongoing live-activity notification that is replaced in place,
 * and low-stock alerts. The reminder and live-activity paths both go through
 * buildDoseNotification. It attaches a tap intent that opens MainActivity and broadcast actions to
 * DoseActionReceiver for take, snooze and optionally skip. Each of these carries the medicine ids,
 * scheduled time, title and analytics source. A reminder's notification id comes from its first
 * medicine id and scheduled second, so cancel must get the same ids and time that showDoseReminder
 * used. Content and action request codes are hashed into separate ranges, 20000..39999 and
 * 50000..89999.
 */
package com.brarovo.pillbox.reminders

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.brarovo.pillbox.MainActivity
import com.brarovo.pillbox.PillboxApp
import com.brarovo.pillbox.R
import com.brarovo.pillbox.analytics.AnalyticsDoseSource
import com.brarovo.pillbox.domain.formatTimeLabel
import com.brarovo.pillbox.domain.Medicine
import com.brarovo.pillbox.domain.MedicineForm

import java.util.Locale

/** Local notifications for dose reminders. */
object DoseNotificationHelper {
    /**
     * A fixed id, so each live-activity post replaces the one before and cancelLiveActivity can
     * remove it without knowing the slot.
     */
    const val LIVE_ACTIVITY_NOTIFICATION_ID = 42001

    fun showDoseReminder(
        context: Context,
        medicines: List<Medicine>,
        scheduledAtMillis: Long,
        kind: String,
        snoozeMinutes: Int,
    ) {
        // An empty list posts nothing; it also guards doseContent, whose single-medicine branch
        // calls first() and would throw on an empty list.
        if (medicines.isEmpty()) return

        // The ids keep list order; only the first one feeds notificationId, while every id goes
        // into the request codes and extras.
        val ids = medicines.map { it.id }.toIntArray()
        val (title, body) = doseContent(context, medicines, scheduledAtMillis, kind)

        val notification = buildDoseNotification(
            context = context,
            channelId = PillboxApp.DOSE_CHANNEL_ID,
            medicineIds = ids,
            scheduledAtMillis = scheduledAtMillis,
            title = title,
            body = body,
            ongoing = false,
            analyticsSource = AnalyticsDoseSource.notification,
            priority = NotificationCompat.PRIORITY_HIGH,
            snoozeMinutes = snoozeMinutes,
        )

        try {
            // The same first id and scheduled time give the same id, so posting the same slot
            // again replaces the earlier reminder instead of stacking a new one.
            NotificationManagerCompat.from(context).notify(notificationId(ids, scheduledAtMillis), notification)
        } catch (_: SecurityException) {
            // Notification permission not granted
        }
    }

    internal fun showLiveActivity(
        context: Context,
        candidate: DoseLiveActivity.Candidate,
        phase: DoseLiveActivity.Phase,
        snoozeMinutes: Int = 10,
    ) {
        // The subtitle is worked out against the clock at call time, so the caller must repost to
        // refresh it as the phase changes.
        val subtitle = buildLiveActivityBody(context, candidate, phase, snoozeMinutes)
        // Skip is left out here, so the ongoing notification offers only take and snooze.
        val notification = buildDoseNotification(
            context = context,
            channelId = PillboxApp.LIVE_ACTIVITY_CHANNEL_ID,
            medicineIds = candidate.medicineIds,
            scheduledAtMillis = candidate.scheduledAtMillis,
            title = candidate.title,
            body = subtitle,
            ongoing = true,
            analyticsSource = AnalyticsDoseSource.liveActivity,
            priority = NotificationCompat.PRIORITY_LOW,
            includeSkip = false,
            snoozeMinutes = snoozeMinutes,
        )

        try {
            NotificationManagerCompat.from(context).notify(LIVE_ACTIVITY_NOTIFICATION_ID, notification)
        } catch (_: SecurityException) {
        }
    }

    fun cancelLiveActivity(context: Context) {
        NotificationManagerCompat.from(context).cancel(LIVE_ACTIVITY_NOTIFICATION_ID)
    }

    fun showLowStock(context: Context, medicineName: String, stock: Int) {
        val notification = NotificationCompat.Builder(context, PillboxApp.DOSE_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setLargeIcon(appIconBitmap(context))
            .setContentTitle(context.getString(R.string.notification_low_stock_title))
            .setContentText(
                context.getString(R.string.notification_low_stock_body, medicineName, stock),
            )
            .setAutoCancel(true)
            .build()

        try {
            // The id is the name's hash, so a later low-stock alert for the same name replaces the
            // earlier one.
            NotificationManagerCompat.from(context).notify(medicineName.hashCode(), notification)
        } catch (_: SecurityException) {
        }
    }

    fun cancel(context: Context, medicineIds: IntArray, scheduledAtMillis: Long) {
        // Only the first id and the time truncated to seconds matter, so other id lists that share
        // that first id cancel the same notification.
        NotificationManagerCompat.from(context).cancel(notificationId(medicineIds, scheduledAtMillis))
    }

    internal fun doseContent(
        context: Context,
        medicines: List<Medicine>,
        scheduledAtMillis: Long,
        kind: String,
    ): Pair<String, String> {
        // Both branches use this one time label.
        val timeLabel = formatTimeLabel(scheduledAtMillis)
        // The missed kind swaps only the title; the body is built the same way as for an on-time
        // reminder.
        val isMissed = kind == ReminderScheduler.KIND_MISSED
        return when {
            medicines.size > 1 -> {
                // For several medicines the body is the time label, a line break, then the names
                // joined by comma and space, e.g. "T\nAspirin, Iron" for two medicines at label T.
                val names = medicines.joinToString(", ") { it.name }
                val title = if (isMissed) context.getString(R.string.dose_missed_title)
                else context.getString(R.string.notification_time_to_take_slot, medicines.size)
                title to "$timeLabel\n$names"
            }
            else -> {
                // Safe only because showDoseReminder rejects empty lists; any other caller of
                // doseContent must pass at least one medicine.
                val medicine = medicines.first()
                val title = if (isMissed) context.getString(R.string.dose_missed_title)
                else context.getString(R.string.notification_time_to_take, medicine.name)
                title to context.getString(
                    R.string.notification_dose_reminder_body,
                    reminderDetail(context, medicine, timeLabel),
                )
            }
        }
    }

    /** Dosage · form · time. */
    private fun reminderDetail(context: Context, medicine: Medicine, timeLabel: String): String {
        val parts = mutableListOf<String>()
        // A blank or whitespace-only dosage is dropped, so a tablet with no dosage reads
        // "tablet-label · T" with no leading separator.
        val dose = medicine.dosage.trim()
        if (dose.isNotEmpty()) parts += dose
        val form = formLabel(context, medicine.form)
        if (form.isNotEmpty()) parts += form
        // The time is always appended last, so the detail is never empty.
        parts += timeLabel
        return parts.joinToString(" · ")
    }

    fun formLabel(context: Context, form: MedicineForm): String {
        // The when is exhaustive over MedicineForm with no else, so a new enum value will not
        // compile until a label is mapped here.
        val resId = when (form) {
            MedicineForm.tablet -> R.string.form_tablet
            MedicineForm.capsule -> R.string.form_capsule
            MedicineForm.syrup -> R.string.form_syrup
            MedicineForm.drops -> R.string.form_drops
            MedicineForm.injection -> R.string.form_injection
            MedicineForm.powder -> R.string.form_powder
        }
        // Lowercasing with Locale.ROOT keeps the result the same whatever the device locale's
        // casing rules are.
        return context.getString(resId).lowercase(Locale.ROOT)
    }

    private fun notificationId(medicineIds: IntArray, scheduledAtMillis: Long): Int {
        // toInt keeps only the low 32 bits of the seconds value.
        val seconds = (scheduledAtMillis / 1000).toInt()
        // For example, first id 3 and 1000 seconds give 3 xor 1000 = 1003; an empty id array gives
        // just the seconds.
        return (medicineIds.firstOrNull() ?: 0) xor seconds
    }

    private fun buildDoseNotification(
        context: Context,
        channelId: String,
        medicineIds: IntArray,
        scheduledAtMillis: Long,
        title: String,
        body: String,
        ongoing: Boolean,
        analyticsSource: AnalyticsDoseSource,
        priority: Int,
        includeSkip: Boolean = true,
        snoozeMinutes: Int,
    ): Notification {
        // When ongoing, the notification cannot be swiped away, alerts only on its first post, is
        // silent and stays after a tap; a normal reminder alerts and is dismissed when tapped.
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setLargeIcon(appIconBitmap(context))
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setContentIntent(
                PendingIntent.getActivity(
                    context,
                    contentRequestCode(medicineIds, scheduledAtMillis, ongoing),
                    Intent(context, MainActivity::class.java).apply {
                        // NEW_TASK is needed to start an activity from a non-activity context, and
                        // CLEAR_TOP reuses a running MainActivity instead of stacking a new one.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        // These extras tell MainActivity which slot was tapped.
                        putExtra(ReminderScheduler.EXTRA_SCHEDULED_AT, scheduledAtMillis)
                        putExtra(ReminderScheduler.EXTRA_MEDICINE_IDS, medicineIds)
                    },
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                ),
            )
            .setOngoing(ongoing)
            .setOnlyAlertOnce(ongoing)
            .setSilent(ongoing)
            .setAutoCancel(!ongoing)
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .addAction(
                0,
                context.getString(R.string.status_taken),
                actionPending(
                    context,
                    ReminderScheduler.ACTION_TAKE,
                    medicineIds,
                    scheduledAtMillis,
                    title,
                    analyticsSource,
                ),
            )
            .addAction(
                0,
                context.getString(R.string.action_snooze_plus_minutes, snoozeMinutes),
                actionPending(
                    context,
                    ReminderScheduler.ACTION_SNOOZE,
                    medicineIds,
                    scheduledAtMillis,
                    title,
                    analyticsSource,
                ),
            )
            .setPriority(priority)

        // When added, skip comes after take and snooze, so it is the third action.
        if (includeSkip) {
            builder.addAction(
                0,
                context.getString(R.string.action_skip),
                actionPending(
                    context,
                    ReminderScheduler.ACTION_SKIP,
                    medicineIds,
                    scheduledAtMillis,
                    title,
                    analyticsSource,
                ),
            )
        }

        return builder.build()
    }

    private fun buildLiveActivityBody(
        context: Context,
        candidate: DoseLiveActivity.Candidate,
        phase: DoseLiveActivity.Phase,
        snoozeMinutes: Int,
    ): String =
        DoseLiveActivity.lockSubtitle(
            candidate,
            phase,
            System.currentTimeMillis(),
            context.getString(R.string.live_activity_phase_soon),
            context.getString(R.string.notification_dose_body),
            context.getString(R.string.live_activity_snoozed, snoozeMinutes),
            context.getString(R.string.dose_slot_lead, candidate.items.size),
        )

    private fun appIconBitmap(context: Context): Bitmap? {
        val drawable = context.packageManager.getApplicationIcon(context.applicationInfo)
            ?: return null
        // The size is 48dp but never under 96px: density 1.0 gives 48, raised to 96; density 2.0
        // gives 96; density 3.0 gives 144.
        val sizePx = (48 * context.resources.displayMetrics.density)
            .toInt()
            .coerceAtLeast(96)
        val bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // mutate() keeps setBounds from changing state shared with other users of the same icon
        // drawable.
        val wrapped = DrawableCompat.wrap(drawable).mutate()
        wrapped.setBounds(0, 0, sizePx, sizePx)
        // A new bitmap is drawn for every notification built; nothing is cached.
        wrapped.draw(canvas)
        return bitmap
    }

    private fun actionPending(
        context: Context,
        action: String,
        medicineIds: IntArray,
        scheduledAtMillis: Long,
        title: String,
        analyticsSource: AnalyticsDoseSource,
    ): PendingIntent {
        val intent = Intent(context, DoseActionReceiver::class.java).apply {
            // The action string is what tells DoseActionReceiver whether this is take, snooze or
            // skip.
            this.action = action
            putExtra(ReminderScheduler.EXTRA_MEDICINE_IDS, medicineIds)
            putExtra(ReminderScheduler.EXTRA_SCHEDULED_AT, scheduledAtMillis)
            putExtra(ReminderScheduler.EXTRA_TITLE, title)
            // The source is sent as its raw value, so the receiver sees where the action came
            // from, either the reminder or the live activity.
            putExtra(ReminderScheduler.EXTRA_ANALYTICS_SOURCE, analyticsSource.raw)
        }
        // FLAG_UPDATE_CURRENT replaces extras on a matching pending intent, and the
        // action-specific request code keeps each button's intent separate.
        return PendingIntent.getBroadcast(
            context,
            actionRequestCode(action, medicineIds, scheduledAtMillis),
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    internal fun actionRequestCode(action: String, medicineIds: IntArray, scheduledAtMillis: Long): Int =
        (action.hashCode() xor medicineIds.contentHashCode() xor (scheduledAtMillis / 1000L).toInt())
            .and(0x7fffffff) % 40000 + 50000

    private fun contentRequestCode(medicineIds: IntArray, scheduledAtMillis: Long, ongoing: Boolean): Int =
        (medicineIds.contentHashCode() xor (scheduledAtMillis / 1000L).toInt() xor (if (ongoing) 7 else 0))
            .and(0x7fffffff) % 20000 + 20000
}
