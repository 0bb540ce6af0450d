/*
 * Runs MainActivity through an Android compose rule with preferences seeded before launch. Each
 * test checks that Settings interactions reach AppPreferencesStore and the repository. The
 * RuleChain puts onboarded outside the compose rule, so its before() writes the preferences before
 * the activity starts. Tests find rows by English text and click them. They then poll the stored
 * value with awaitPref, since writes land asynchronously.
 */
package com.brarovo.pillbox.ui.settings

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.brarovo.pillbox.MainActivity
import com.brarovo.pillbox.data.prefs.AppPreferencesStore
import com.brarovo.pillbox.data.prefs.ColorAppearance
import com.brarovo.pillbox.host.AppStart
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Settings, theme, text size and profiles, driven through MainActivity's Settings tab. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    private val onboarded = object : ExternalResource() {
        // Marks onboarding done so launch skips the welcome flow. It also sets a 10-minute snooze
        // and an enabled live activity, so the tests can observe changes away from those values.
        override fun before() = runBlocking {
            val prefs = AppPreferencesStore(ApplicationProvider.getApplicationContext())
            prefs.setDidCompleteOnboarding(true)
            prefs.setSnoozeMinutes(10)
            prefs.setLiveActivityEnabled(true)
        }
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule val rules: RuleChain = RuleChain.outerRule(onboarded).around(compose)

    /**
     * The preferences and the repository are the activity's own instances, so reads see what the
     * screens wrote.
     */
    private val prefs get() = compose.activity.prefs
    /**
     * Matches any node that exposes the SetProgress action, which is how sliders are found.
     */
    private val slider = SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)

    private fun <T> awaitPref(expected: T, read: suspend AppPreferencesStore.() -> T) =
        AppStart.awaitState(compose) { runBlocking { prefs.read() } == expected }

    private fun openSettings() {
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Settings")).fetchSemanticsNodes().isNotEmpty() }
        // "Settings" can appear on more than one node, and only the clickable one opens the tab.
        compose.onNode(hasText("Settings") and hasClickAction()).performClick()
    }

    private fun clickRow(label: String) =
        compose.onNode(hasText(label) and hasClickAction()).performScrollTo().performClick()

    @Test fun preferencesStoreSnoozeAndLiveActivityAndReplayOnboarding() {
        openSettings()
        clickRow("Snooze")
        compose.onNodeWithText("30 min").performClick()
        awaitPref(30) { snoozeMinutes.first() }

        // The last toggleable node is treated as the live-activity switch. It starts enabled, so
        // one click must store false.
        compose.onAllNodes(isToggleable()).onLast().performScrollTo().performClick()
        awaitPref(false) { liveActivityEnabled.first() }

        // Replaying onboarding must show the welcome screen again.
        clickRow("See all features")
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Welcome to Pillbox")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun themeAndTextSizeAreStoredAndTextSizeIsTheFontScale() {
        openSettings()
        clickRow("Theme")
        compose.onNodeWithText("Dark").performClick()
        awaitPref(ColorAppearance.dark) { colorAppearance.first() }
        compose.onNodeWithText("Ocean").performScrollTo().performClick()
        awaitPref("ocean") { appTheme.first() }
        compose.onNodeWithText("Helix").performScrollTo().performClick()
        awaitPref("helix") { backgroundStyle.first() }
        compose.onNode(slider).performSemanticsAction(SemanticsActions.SetProgress) { it(0f) }
        awaitPref(0) { glassiness.first() }

        // Back leaves the Theme page so the Text size row can be reached.
        compose.activity.onBackPressedDispatcher.onBackPressed()
        clickRow("Text size")
        // Slider value 4 must be stored and must apply as font scale 1.35 to the node showing that
        // text.
        compose.onNode(slider).performSemanticsAction(SemanticsActions.SetProgress) { it(4f) }
        awaitPref(4) { textSize.first() }
        compose.waitUntil(5_000) {
            compose.onNodeWithText("Vitamin D · 1 tablet").fetchSemanticsNode().layoutInfo.density.fontScale == 1.35f
        }
    }

    @Test fun profilesAreAddedSelectedAndDeletedButNeverProfileOne() {
        openSettings()
        clickRow("Profiles")
        addProfile("Anna")
        val repository = compose.activity.repository
        // The new profile is saved asynchronously and must also become the active one.
        AppStart.awaitState(compose) { runBlocking { repository.fetchProfiles() }.any { it.name == "Anna" } }
        val anna = runBlocking { repository.fetchProfiles() }.single { it.name == "Anna" }
        awaitPref(anna.id) { activeProfileId.first() }

        // Profile 1 ("Personal") has no delete button; only Anna's row does.
        compose.onAllNodesWithContentDescription("Delete profile").assertCountEquals(1)
        compose.onNode(hasText("Personal") and hasClickAction()).performClick()
        awaitPref(1) { activeProfileId.first() }

        // Deleting Anna, through the last delete button, needs the confirmation dialog.
        compose.onAllNodesWithContentDescription("Delete profile").onLast().performClick()
        compose.onNodeWithText("Delete").performClick()
        compose.waitForIdle()
        AppStart.awaitState(compose) { runBlocking { repository.fetchProfiles() }.none { it.name == "Anna" } }
    }

    @Test fun aProfileWithABlankNameIsNotAdded() {
        openSettings()
        clickRow("Profiles")
        addProfile("   ")
        compose.waitForIdle()
        // A whitespace-only name is rejected, leaving only profile 1.
        assertEquals(listOf(1), runBlocking { compose.activity.repository.fetchProfiles() }.map { it.id })
    }

    private fun addProfile(name: String) {
        clickRow("Add profile")
        compose.onNode(hasSetTextAction()).performTextInput(name)
        compose.onNodeWithText("Save").performClick()
    }
}
