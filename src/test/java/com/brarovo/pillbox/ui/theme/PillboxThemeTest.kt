/*
 * Checks that PillboxTheme turns an app theme, a color appearance and a text size into three
 * values its content can read: the palette in LocalPillboxPalette, the Material primary color and
 * the density's font scale. The content lambda copies them into seen on every composition.
 * Flipping the appearance state from dark to light makes the content recompose, so the same
 * capture is checked again.
 */
package com.brarovo.pillbox.ui.theme

import androidx.activity.ComponentActivity
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import com.brarovo.pillbox.data.prefs.AppTextSize
import com.brarovo.pillbox.data.prefs.ColorAppearance
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Hosts compose content in a plain ComponentActivity built by Robolectric (no manifest entry needed). */
class RobolectricActivityRule : ExternalResource() {
    lateinit var activity: ComponentActivity
    override fun before() {
        // setup() takes the activity from creation through to the resumed state, so it can host
        // compose content as soon as before() returns.
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PillboxThemeTest {
    @get:Rule val compose = AndroidComposeTestRule(RobolectricActivityRule()) { it.activity }

    @Test fun appearanceThemeAndTextSizeResolveThePaletteAndFontScale() {
        var appearance by mutableStateOf(ColorAppearance.dark)
        // These are placeholders that the content overwrites. Color.Unspecified and a zero font
        // scale cannot match the asserted values, so a content lambda that never ran fails the
        // check.
        var seen = Triple(palette(AppThemeId.care, false), Color.Unspecified, 0f)
        compose.setContent {
            PillboxTheme(appTheme = AppThemeId.ocean, colorAppearance = appearance, textSize = AppTextSize.large) {
                seen = Triple(LocalPillboxPalette.current, MaterialTheme.colorScheme.primary, LocalDensity.current.fontScale)
            }
        }
        compose.waitForIdle()
        // The large text size gives a font scale of 1.15 under both appearances; only the palette
        // and the primary color change between dark and light.
        assertEquals(Triple(palette(AppThemeId.ocean, true), Color(0xFF47C7EB), 1.15f), seen)
        appearance = ColorAppearance.light
        compose.waitForIdle()
        assertEquals(Triple(palette(AppThemeId.ocean, false), Color(0xFF1A85AD), 1.15f), seen)
    }
}
