/*
 * Checks that the preference store replaces setter values outside its allowed options, and that
 * the deprecation gate decides from the version and store link cached in those preferences.
 */
package com.brarovo.pillbox.data

import androidx.test.core.app.ApplicationProvider
import com.brarovo.pillbox.data.prefs.AppPreferencesStore
import com.brarovo.pillbox.remote.DeprecationGate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppPreferencesStoreTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val prefs = AppPreferencesStore(context)

    @Test fun valuesOutsideTheOptionsAreRefused() = runBlocking {
        prefs.setSnoozeMinutes(30)
        assertEquals(30, prefs.snoozeMinutes.first())
        // 7 is not an allowed snooze length, and the earlier 30 is not kept either: the read gives
        // 10.
        prefs.setSnoozeMinutes(7)
        assertEquals(10, prefs.snoozeMinutes.first())
        prefs.setReminderLeadMinutes(3)
        assertEquals(5, prefs.reminderLeadMinutes.first())
        prefs.setDueWindowMinutes(45)
        assertEquals(60, prefs.dueWindowMinutes.first())
        prefs.setMissedDoseReminderMinutes(90)
        assertEquals(0, prefs.missedDoseReminderMinutes.first())
        prefs.setGlassiness(5)
        prefs.setTextSize(-2)
        // A glassiness of 5, a negative text size and profile id 0 are all refused, and they read
        // back as 2, 0 and 1.
        prefs.setActiveProfileId(0)
        assertEquals(listOf(2, 0, 1), listOf(prefs.glassiness.first(), prefs.textSize.first(), prefs.activeProfileId.first()))
    }

    @Test fun deprecationGateUsesTheCachedVersionWithoutFirebase() = runBlocking {
        val gate = DeprecationGate(context, prefs)
        // With 1.0.0 cached the gate reports no deprecation; with 1.2.0 it does, and it passes the
        // cached link through.
        prefs.setDeprecationCache("1.0.0", null)
        assertFalse(gate.refreshAndEvaluate().isDeprecated)
        prefs.setDeprecationCache("1.2.0", "https://example.invalid/app")
        val state = gate.refreshAndEvaluate()
        assertTrue(state.isDeprecated)
        assertEquals("https://example.invalid/app", state.playStoreUrl)
    }
}
