package com.brarovo.pillbox.host

import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onRoot
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.brarovo.pillbox.MainActivity
import com.brarovo.pillbox.PillboxApp
import com.brarovo.pillbox.R
import com.brarovo.pillbox.data.prefs.dataStore
import com.brarovo.pillbox.widgets.TodayProgressWidgetEntryPoint
import dagger.hilt.android.EntryPointAccessors
import java.io.File
import kotlinx.coroutines.runBlocking

/**
 * Starts the phone app the way its launcher does (MainActivity in the app's PillboxApp) under
 * Robolectric, runs the splash to its end and reads the screen. Used by StartApp and the app-start
 * tests.
 */
object AppStart {
    val app: PillboxApp get() = ApplicationProvider.getApplicationContext()
    private val graph get() = EntryPointAccessors.fromApplication(app, TodayProgressWidgetEntryPoint::class.java)
    val prefs get() = graph.prefs()
    val repository get() = graph.repository()

    /** The preferences DataStore lives as long as the JVM, so each start begins from a fresh install. */
    fun freshInstall() {
        runBlocking { app.dataStore.edit { it.clear() } }
    }

    fun launch(compose: ComposeTestRule, intent: Intent = Intent(app, MainActivity::class.java)): ActivityScenario<MainActivity> {
        compose.mainClock.autoAdvance = false
        val scenario = ActivityScenario.launch<MainActivity>(intent)
        val splashFooter = app.getString(R.string.developed_by).uppercase()
        // The splash holds at least 5.4 s of animation time.
        check(await(compose) { it.isNotEmpty() && splashFooter !in it }) { "The splash did not end; the screen shows ${texts(compose)}" }
        return scenario
    }

    /**
     * Moves the clock in small steps until [done] holds for the texts on the screen (then lets
     * transitions settle); false if it never does. Room and DataStore answer on their own threads,
     * so a little real time passes between the steps.
     */
    fun await(compose: ComposeTestRule, done: (List<String>) -> Boolean): Boolean {
        repeat(600) {
            step(compose, 100)
            if (done(texts(compose))) {
                step(compose, 2_000)
                return true
            }
        }
        return false
    }

    /**
     * Waits until [condition] holds, idling the main looper between checks: the view models' work
     * hops between it and Room's, DataStore's and Drive's own threads, so real time must pass.
     */
    fun awaitState(compose: ComposeTestRule, condition: () -> Boolean) {
        repeat(500) {
            if (condition()) return
            Thread.sleep(10)
            compose.waitForIdle()
        }
        throw AssertionError("Timed out")
    }

    fun step(compose: ComposeTestRule, millis: Long) {
        compose.mainClock.advanceTimeBy(millis)
        Thread.sleep(10)
        compose.waitForIdle()
    }

    /** Every text and content description on the screen, in tree order. */
    fun texts(compose: ComposeTestRule): List<String> {
        val out = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { out += it.text }
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.let { out += it }
            node.children.forEach(::walk)
        }
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::walk)
        return out
    }

    fun savePng(compose: ComposeTestRule, file: File) {
        file.absoluteFile.parentFile.mkdirs()
        val bitmap = compose.onRoot().captureToImage().asAndroidBitmap()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
