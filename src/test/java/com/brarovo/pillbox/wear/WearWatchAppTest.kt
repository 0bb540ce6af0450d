/*
 * Runs the watch app's Compose UI in WearMainActivity in the same Robolectric process as the phone
 * side. A tap on the watch therefore reaches the phone's repository and preferences, and a change
 * on the phone reaches the watch screen. The tests cover marking a dose taken from its detail
 * view, switching the active profile from the watch, and the update gate after the phone's
 * deprecation cache changes. Every check polls with a 10-second limit.
 */
package com.brarovo.pillbox.wear

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.brarovo.pillbox.domain.CareProfile
import com.brarovo.pillbox.domain.DoseRecordStatus
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WearWatchAppTest {
    // A standard test dispatcher resumes the watch's coroutines on the main thread, as the app's
    // main dispatcher does (the default unconfined one resumes them on the thread that answered).
    @get:Rule
    val compose = createAndroidComposeRule<WearMainActivity>(StandardTestDispatcher())
    /**
     * A field initializer runs when JUnit builds the test instance, before the compose rule
     * launches the activity, so the stores are cleared before the watch app starts.
     */
    private val phone = PhoneSide()

    /**
     * fetchSemanticsNodes does not assert, so the same wait also works for text that must
     * disappear (present = false).
     */
    private fun waitForText(text: String, present: Boolean = true) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == present }

    @Test
    fun watchShowsPhoneDosesAndMarkTakenReachesPhone() {
        val medicine = phone.addMedicine()
        waitForText("23:59 · Aspirin")
        compose.onNodeWithText("23:59 · Aspirin").performClick()
        waitForText("Mark as taken")
        compose.onNodeWithText("Mark as taken").performClick()
        // The repository is polled inside waitUntil until the watch's command has been stored as
        // taken.
        compose.waitUntil(10_000) {
            runBlocking { phone.repository.doseRecord(medicine.id, phone.eveningMillis)?.status } == DoseRecordStatus.taken
        }
        // The detail closes once the phone's reply arrives; the Today list then shows the dose taken.
        waitForText("Unmark", present = false)
        waitForText("Taken")
        waitForText("23:59 · Aspirin")
    }

    @Test
    fun switchingProfileOnWatchSwitchesPhoneProfile() {
        phone.addMedicine()
        val family = runBlocking { phone.repository.saveProfile(CareProfile(name = "Family")) }
        waitForText("23:59 · Aspirin")
        // onFirst picks one node when more than one carries the text.
        compose.onAllNodesWithText("Profiles").onFirst().performClick()
        waitForText("Family")
        compose.onNodeWithText("Family").performClick()
        compose.waitUntil(10_000) { runBlocking { phone.prefs.activeProfileId.first() } == family.id }
        waitForText("Family ✓")
    }

    @Test
    fun upgradeGateShowsWhenMinimumVersionIsAbove100() {
        runBlocking {
            phone.prefs.setDeprecationCache("1.0.1", null)
            // Publishing after the cache change sends the watch a snapshot built with the new
            // cache.
            phone.app.wearPublisher.publishNow()
        }
        waitForText("Update required")
    }
}
