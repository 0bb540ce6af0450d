package com.brarovo.pillbox.host

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the phone app from its launcher activity, saves a PNG of the first screen after the
 * splash and prints the texts on it. System properties: pillbox.onboarded=true starts with
 * onboarding already done (the main shell shows); pillbox.screenshot=<file> sets the PNG path.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun start() {
        AppStart.freshInstall()
        if (System.getProperty("pillbox.onboarded").toBoolean()) {
            runBlocking { AppStart.prefs.setDidCompleteOnboarding(true) }
        }
        AppStart.launch(compose)
        val png = File(System.getProperty("pillbox.screenshot") ?: "target/pillbox-start.png")
        AppStart.savePng(compose, png)
        println("Screenshot: ${png.absolutePath}")
        println("Texts on the screen:")
        AppStart.texts(compose).forEach { println("  $it") }
    }
}
