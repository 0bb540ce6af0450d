/*
 * Exercises the phone half of the watch sync through PhoneSide, which reaches the app's repository
 * and preferences. A dose saved on the phone must show up in the snapshot the phone publishes to
 * the Data Layer. Command messages delivered to WearMessageListenerService must change the dose
 * record or the active profile, and then lead to a republished snapshot. Published values are
 * awaited with waitFor, while repository changes are asserted as soon as onMessageReceived
 * returns.
 */
package com.brarovo.pillbox.wear

import com.brarovo.pillbox.domain.CareProfile
import com.brarovo.pillbox.domain.DoseRecord
import com.brarovo.pillbox.domain.DoseRecordStatus
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WearPhoneSideTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own PhoneSide and
     * the stores that its init clears.
     */
    private val phone = PhoneSide()

    @Test
    fun doseTakenOnPhoneIsTakenInNextPublishedSnapshot() = runBlocking {
        val medicine = phone.addMedicine()
        phone.repository.saveTakenDose(
            DoseRecord(medicineId = medicine.id, scheduledAtMillis = phone.eveningMillis, status = DoseRecordStatus.taken),
            decrementInventory = true,
        )
        // singleOrNull keeps the condition false, rather than throwing, while the snapshot has no
        // dose or more than one.
        phone.waitFor { phone.published()?.doses?.singleOrNull()?.status == WearDoseStatus.taken }
        val snapshot = phone.published()!!
        // One medicine with one intake time gives a total of 1, and the saved taken record makes
        // taken 1.
        assertEquals(listOf(1, 1), listOf(snapshot.taken, snapshot.total))
        assertEquals("Aspirin", snapshot.doses.single().medicineName)
        assertFalse(snapshot.isPro)
    }

    @Test
    fun commandMessagesChangePhoneDataAndRepublish() = runBlocking {
        val medicine = phone.addMedicine()
        val family = phone.repository.saveProfile(CareProfile(name = "Family"))
        val service = Robolectric.setupService(WearMessageListenerService::class.java)
        // Each command targets the medicine's 23:59 dose; only setProfile is sent with a profile
        // id.
        fun send(command: WearDoseCommand, profileId: Int? = null) = service.onMessageReceived(
            message(WearDoseSnapshotCodec.encodeCommand(command, medicine.id, phone.eveningMillis, profileId = profileId)),
        )
        suspend fun recordStatus() = phone.repository.doseRecord(medicine.id, phone.eveningMillis)?.status
        fun publishedStatus() = phone.published()?.doses?.single()?.status

        send(WearDoseCommand.take)
        assertEquals(DoseRecordStatus.taken, recordStatus())
        phone.waitFor { publishedStatus() == WearDoseStatus.taken }
        send(WearDoseCommand.unmark)
        assertNull(recordStatus())
        // Either unmarked status is accepted, so this check does not depend on which one the
        // snapshot reports.
        phone.waitFor { publishedStatus() == WearDoseStatus.upcoming || publishedStatus() == WearDoseStatus.due }
        send(WearDoseCommand.snooze)
        assertEquals(DoseRecordStatus.snoozed, recordStatus())
        phone.waitFor { publishedStatus() == WearDoseStatus.snoozed }
        send(WearDoseCommand.skip)
        assertEquals(DoseRecordStatus.missed, recordStatus())
        phone.waitFor { publishedStatus() == WearDoseStatus.missed }
        send(WearDoseCommand.setProfile, profileId = family.id)
        assertEquals(family.id, phone.prefs.activeProfileId.first())
        phone.waitFor { phone.published()?.activeProfileId == family.id }
    }

    @Test
    fun unknownCommandOrBadPayloadChangesNothing() = runBlocking {
        val medicine = phone.addMedicine()
        val service = Robolectric.setupService(WearMessageListenerService::class.java)
        val scheduledAtSeconds = phone.eveningMillis / 1000
        // This payload is written by hand and names a command the codec does not have.
        service.onMessageReceived(message("""{"command":"delete","medicineId":${medicine.id},"scheduledAt":$scheduledAtSeconds}""".toByteArray()))
        // This take command has no scheduled time.
        service.onMessageReceived(message(WearDoseSnapshotCodec.encodeCommand(WearDoseCommand.take, medicineId = medicine.id)))
        // This setProfile command has no profile id.
        service.onMessageReceived(message(WearDoseSnapshotCodec.encodeCommand(WearDoseCommand.setProfile)))
        assertNull(phone.repository.doseRecord(medicine.id, phone.eveningMillis))
        // The active profile is still 1 after all three messages.
        assertEquals(1, phone.prefs.activeProfileId.first())
    }
}
