/*
 * Checks the today-progress widget at two levels. First, TodayProgressLoader's model for an empty
 * day, for a day with one of two doses taken, and for the same day once a deprecation version is
 * cached. Second, the Glance widget rendered to RemoteViews and inflated into real views, which
 * are walked for their texts and ring and then clicked to see that MainActivity starts. AppStart
 * supplies the app, repository and preferences, and freshInstall resets them before each test.
 */
package com.brarovo.pillbox.widgets

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.appwidget.compose
import com.brarovo.pillbox.MainActivity
import com.brarovo.pillbox.domain.DoseRecord
import com.brarovo.pillbox.domain.DoseRecordStatus
import com.brarovo.pillbox.domain.DoseSchedule
import com.brarovo.pillbox.domain.Medicine
import com.brarovo.pillbox.host.AppStart
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TodayProgressWidgetTest {
    /**
     * These are getters rather than stored values, so each read goes through AppStart after
     * freshInstall has run.
     */
    private val app get() = AppStart.app
    private val repository get() = AppStart.repository

    @Before fun freshInstall() = AppStart.freshInstall()

    /** One dose at 00:00 (taken) and one at 23:59. */
    private suspend fun partlyTakenDay() {
        // Intake minutes 0 and 23*60+59 = 1439 place the doses at 00:00 and 23:59.
        val med = repository.saveMedicine(Medicine(name = "Aspirin", intakeTimesMinutes = listOf(0, 23 * 60 + 59)))
        val midnight = DoseSchedule.startOfDay(System.currentTimeMillis())
        // Only the midnight dose is recorded as taken, which gives 1 of 2.
        repository.saveTakenDose(DoseRecord(medicineId = med.id, scheduledAtMillis = midnight, status = DoseRecordStatus.taken), decrementInventory = false)
    }

    @Test fun modelForAnEmptyDayAPartlyTakenDayAndAnOutdatedApp() = runBlocking {
        val empty = TodayProgressLoader.load(app)
        assertEquals(listOf(false, 0, 0, "No doses today", "Rest until the morning.", "Pillbox"),
            listOf(empty.isDeprecated, empty.taken, empty.total, empty.title, empty.subtitle, empty.header))

        partlyTakenDay()
        val partly = TodayProgressLoader.load(app)
        assertEquals(listOf(1, 2, "Almost there"), listOf(partly.taken, partly.total, partly.title))
        // Which subtitle applies depends on the time the test runs, so either text is accepted.
        assertTrue(partly.subtitle in listOf("Evening dose at 23:59", "A dose is due now"))

        AppStart.prefs.setDeprecationCache("9.0.0", null)
        val outdated = TodayProgressLoader.load(app)
        // With a deprecation version cached, the model reports zero counts even though the day
        // still has doses.
        assertEquals(listOf(true, 0, 0, "Update required", "Open the app to update."),
            listOf(outdated.isDeprecated, outdated.taken, outdated.total, outdated.title, outdated.subtitle))
    }

    @Test fun widgetShowsTheTitleAndRingAndOpensTheApp() = runBlocking {
        partlyTakenDay()
        val views = TodayProgressGlanceWidget().compose(app, size = DpSize(250.dp, 110.dp))
        val root = views.apply(app, FrameLayout(app))
        // This is a breadth-first walk. Each level holds the children of the previous level's view
        // groups, an empty level ends the sequence, and flatten joins the levels: the root, then
        // its children, then their children.
        val all = generateSequence(listOf(root)) { level -> level.flatMap { v -> (v as? ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) }.orEmpty() }.ifEmpty { null } }.flatten().toList()
        val texts = all.filterIsInstance<TextView>().map { it.text.toString() }
        assertTrue(texts.containsAll(listOf("Pillbox", "Almost there")))
        assertTrue(all.filterIsInstance<ImageView>().any { it.contentDescription == "1 of 2 taken" })

        // Clicking the first view that has a click listener must start MainActivity, which is read
        // from the intent the app's shadow recorded.
        all.first { it.hasOnClickListeners() }.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }
}
