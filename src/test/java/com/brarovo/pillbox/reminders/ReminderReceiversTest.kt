/*
 * Drives the reminder receivers end to end under Robolectric. Broadcasts reach the real
 * DoseAlarmReceiver, and results are read back from the shadow AlarmManager, the shadow
 * NotificationManager and the repository. Each test starts from AppStart.freshInstall and saves
 * medicines. It then fires intents with fire(), which waits for the receiver's asynchronous work.
 * Scheduled alarms are picked out by action and checked through their saved intents'
 * "medicine_ids", "scheduled_at" and "kind" extras. Times come from at(), which uses the default
 * time zone, so expectations follow the device clock.
 */
package com.brarovo.pillbox.reminders

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.brarovo.pillbox.MainActivity
import com.brarovo.pillbox.domain.DoseRecordStatus
import com.brarovo.pillbox.domain.Medicine
import com.brarovo.pillbox.host.AppStart
import java.util.Calendar
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

@RunWith(RobolectricTestRunner::class)
class ReminderReceiversTest {
    private val app get() = AppStart.app
    private val repository get() = AppStart.repository
    private val prefs get() = AppStart.prefs
    /**
     * The receiver is created only to be injected by the app's generated component. The test keeps
     * the receiver's scheduler so it can call rescheduleAll directly.
     */
    private val scheduler by lazy {
        DoseAlarmReceiver().also {
            (app.generatedComponent() as DoseAlarmReceiver_GeneratedInjector)
                .injectDoseAlarmReceiver(it)
        }.scheduler
    }
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before fun freshInstall() = AppStart.freshInstall()

    @Test fun rescheduleAllSetsAnAlarmPerTimeForSevenDaysAndCancelsOldOnes() = runBlocking {
        val med = repository.saveMedicine(Medicine(name = "Aspirin", intakeTimesMinutes = listOf(8 * 60, 20 * 60)))
        scheduler.rescheduleAll()
        val now = System.currentTimeMillis()
        val lead = TimeUnit.MINUTES.toMillis(5)
        // Alarms fire five minutes before each dose, and past ones are dropped. For example, at
        // 09:00 today's 07:55 alarm is gone and 13 of the 14 remain.
        val expected = (0 until 7).flatMap { day -> listOf(8, 20).map { hour -> at(day, hour) - lead } }.filter { it > now }
        val alarms = alarms(ReminderScheduler.ACTION_DOSE_ALARM)
        assertEquals(expected.toSet(), alarms.map { it.triggerAtTime }.toSet())
        alarms.forEach {
            val intent = shadowOf(it.operation).savedIntent
            assertArrayEquals(intArrayOf(med.id), intent.getIntArrayExtra("medicine_ids"))
            // Each alarm carries the dose time itself (its trigger time plus the lead) and the
            // "primary" kind.
            assertEquals(it.triggerAtTime + lead, intent.getLongExtra("scheduled_at", 0))
            assertEquals("primary", intent.getStringExtra("kind"))
        }
        // Disabling the medicine and rescheduling must cancel the alarms already set, not only
        // stop new ones.
        repository.saveMedicine(med.copy(isEnabled = false))
        scheduler.rescheduleAll()
        assertTrue(alarms(ReminderScheduler.ACTION_DOSE_ALARM).isEmpty())
    }

    @Test fun doseAlarmPostsTheReminderWithItsActions() = runBlocking {
        val aspirin = repository.saveMedicine(Medicine(name = "Aspirin", dosage = "500 mg"))
        val ibuprofen = repository.saveMedicine(Medicine(name = "Ibuprofen"))
        val eight = at(0, 8)
        fire(alarm(intArrayOf(aspirin.id), eight, "primary"))
        val reminder = notifications.allNotifications.single { it.channelId == "dose_reminders" }
        assertEquals("Time to take Aspirin", reminder.extras.getString(Notification.EXTRA_TITLE))
        // With no form set, the text shows the dosage, the default form "tablet" and the dose time
        // as HH:mm.
        assertEquals("500 mg · tablet · 08:00", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(listOf("Taken", "Snooze +10 min", "Skip"), reminder.actions.map { it.title.toString() })
        // Tapping the reminder opens MainActivity with the same dose time and medicine ids.
        val tap = shadowOf(reminder.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component?.className)
        assertEquals(eight, tap.getLongExtra("scheduled_at", 0))
        assertArrayEquals(intArrayOf(aspirin.id), tap.getIntArrayExtra("medicine_ids"))

        // A "missed" alarm for two medicines posts one notification listing both names under the
        // dose time. One second past 08:00 still shows 08:00.
        fire(alarm(intArrayOf(aspirin.id, ibuprofen.id), eight + 1_000, "missed"))
        val missed = notifications.allNotifications.first { it.extras.getString(Notification.EXTRA_TITLE) == "Missed dose" }
        assertEquals("08:00\nAspirin, Ibuprofen", missed.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test fun takeSnoozeAndSkipFromTheNotification() = runBlocking {
        val eight = at(0, 8)
        val (take, snooze, skip) = listOf("Aspirin", "Ibuprofen", "Zinc").map {
            repository.saveMedicine(Medicine(name = it, quantityInStock = 4, intakeTimesMinutes = listOf(8 * 60)))
        }
        // Reminders are posted directly, one per medicine, so each medicine has its own
        // notification. Its actions are looked up by index: 0 Taken, 1 Snooze, 2 Skip.
        listOf(take, snooze, skip).forEach { DoseNotificationHelper.showDoseReminder(app, listOf(it), eight, "primary", 10) }
        fun action(medicine: Medicine, index: Int): Intent {
            val posted = notifications.allNotifications.single { it.extras.getString(Notification.EXTRA_TITLE) == "Time to take ${medicine.name}" }
            return shadowOf(posted.actions[index].actionIntent).savedIntent
        }

        fire(action(take, 0))
        assertEquals(DoseRecordStatus.taken, repository.doseRecord(take.id, eight)?.status)
        // Taking one of four in stock leaves 3, which also posts the "Running low" notice.
        assertEquals(3, repository.medicine(take.id)?.quantityInStock)
        assertTrue(notifications.allNotifications.any { it.extras.getString(Notification.EXTRA_TITLE) == "Running low" &&
            it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() == "Aspirin: only 3 left" })

        val before = System.currentTimeMillis()
        fire(action(snooze, 1))
        val snoozed = repository.doseRecord(snooze.id, eight)!!
        assertEquals(DoseRecordStatus.snoozed, snoozed.status)
        // The snooze end is measured from before the tap, so a 10-minute snooze lands 10 to 11
        // minutes after it. A dose alarm for that medicine alone must be set at exactly that time.
        assertTrue(snoozed.snoozeUntilMillis!! - before in TimeUnit.MINUTES.toMillis(10)..TimeUnit.MINUTES.toMillis(11))
        assertTrue(alarms(ReminderScheduler.ACTION_DOSE_ALARM).any {
            it.triggerAtTime == snoozed.snoozeUntilMillis &&
                shadowOf(it.operation).savedIntent.getIntArrayExtra("medicine_ids")!!.contentEquals(intArrayOf(snooze.id))
        })

        // A missed-dose delay is set first, so skipping has missed-dose alarms to cancel as well
        // as the reminder.
        prefs.setMissedDoseReminderMinutes(30)
        fire(action(skip, 2))
        assertEquals(DoseRecordStatus.missed, repository.doseRecord(skip.id, eight)?.status)
        // Skipping records the dose as missed and leaves the stock at 4.
        assertEquals(4, repository.medicine(skip.id)?.quantityInStock)
        // A skipped dose gets neither its reminder nor missed-dose reminders.
        assertTrue(alarms(ReminderScheduler.ACTION_DOSE_ALARM).none { alarm ->
            shadowOf(alarm.operation).savedIntent.let { it.getIntArrayExtra("medicine_ids")!!.contentEquals(intArrayOf(skip.id)) && it.getLongExtra("scheduled_at", 0) == eight }
        })
        // All three actioned reminders are dismissed. Only notifications without actions may
        // remain on the channel.
        assertTrue(notifications.allNotifications.none { it.channelId == "dose_reminders" && it.actions != null })
    }

    @Test fun bootCompletedReschedulesTheReminders() = runBlocking {
        val med = repository.saveMedicine(Medicine(name = "Aspirin", intakeTimesMinutes = listOf(8 * 60)))
        fire(Intent(Intent.ACTION_BOOT_COMPLETED))
        val alarms = alarms(ReminderScheduler.ACTION_DOSE_ALARM)
        // Seven days of 08:00 doses, each alarm five minutes early. Today's may already have
        // passed, so at least six alarms must exist after boot.
        assertTrue(alarms.size >= 6)
        assertTrue(alarms.all { shadowOf(it.operation).savedIntent.getIntArrayExtra("medicine_ids")!!.contentEquals(intArrayOf(med.id)) })
    }

    @Test fun liveActivityShowsTheDueDoseUntilItIsTaken() = runBlocking {
        val now = Calendar.getInstance()
        val minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
        // The dose is due at the current minute, so the live-activity sync treats it as due now.
        val med = repository.saveMedicine(Medicine(name = "Aspirin", dosage = "500 mg", intakeTimesMinutes = listOf(minute)))
        val scheduledAt = at(0, 0) + TimeUnit.MINUTES.toMillis(minute.toLong())
        fire(Intent(app, DoseAlarmReceiver::class.java).setAction(ReminderScheduler.ACTION_LIVE_ACTIVITY_SYNC))
        val live = notifications.getNotification(DoseNotificationHelper.LIVE_ACTIVITY_NOTIFICATION_ID)
        assertEquals("dose_live_activity", live.channelId)
        // The live notification is ongoing and offers Taken and Snooze, but not Skip.
        assertTrue(live.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals("Aspirin · 500 mg", live.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Time to take your medicine\ntablet", live.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(listOf("Taken", "Snooze +10 min"), live.actions.map { it.title.toString() })
        val wakeUps = alarms(ReminderScheduler.ACTION_LIVE_ACTIVITY_SYNC).map { it.triggerAtTime }
        // Exactly one wake-up is set, 60 minutes after the dose time.
        assertEquals(listOf(scheduledAt + TimeUnit.MINUTES.toMillis(60)), wakeUps)

        // Taking from the live notification records the dose and removes the ongoing notification.
        fire(shadowOf(live.actions[0].actionIntent).savedIntent)
        assertEquals(DoseRecordStatus.taken, repository.doseRecord(med.id, scheduledAt)?.status)
        assertNull(notifications.getNotification(DoseNotificationHelper.LIVE_ACTIVITY_NOTIFICATION_ID))
    }

    private fun alarm(ids: IntArray, scheduledAt: Long, kind: String) =
        Intent(app, DoseAlarmReceiver::class.java).setAction(ReminderScheduler.ACTION_DOSE_ALARM)
            .putExtra("medicine_ids", ids).putExtra("scheduled_at", scheduledAt).putExtra("kind", kind)

    /**
     * Alarms are told apart only by the action of their saved PendingIntent.
     */
    private fun alarms(action: String): List<ShadowAlarmManager.ScheduledAlarm> =
        shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .filter { shadowOf(it.operation).savedIntent.action == action }

    /** Today plus [day] days at [hour]:00. */
    private fun at(day: Int, hour: Int): Long = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, day)
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /** Sends [intent] the way the system does and waits until its receiver's goAsync work has finished. */
    private fun fire(intent: Intent) {
        // An ordered broadcast reaches the result receiver only after the target receiver has
        // finished, including its goAsync pending result. So done marks the end of that work.
        val done = AtomicBoolean(false)
        val result = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = done.set(true)
        }
        app.sendOrderedBroadcast(intent, null, result, null, 0, null, null)
        val end = System.currentTimeMillis() + 20_000
        // Idling the main looper lets main-thread posts run. The loop fails after 20 s with the
        // intent's action in the message.
        while (!done.get()) {
            check(System.currentTimeMillis() < end) { "${intent.action} was not handled" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
