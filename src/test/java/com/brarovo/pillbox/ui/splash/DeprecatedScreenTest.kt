/*
 * Checks the update action of DeprecatedScreen. With a deprecation state that carries a store URL,
 * clicking the update button starts an ACTION_VIEW intent for that URL. With no state, it opens
 * the Play Store details page built from the activity's package name. The state lives in a Compose
 * mutableStateOf, so setting it to null recomposes the same screen in place before the second
 * click.
 */
package com.brarovo.pillbox.ui.splash

import android.content.Intent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.brarovo.pillbox.R
import com.brarovo.pillbox.remote.DeprecationState
import com.brarovo.pillbox.ui.theme.PillboxTheme
import com.brarovo.pillbox.ui.theme.RobolectricActivityRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DeprecatedScreenTest {
    /**
     * The compose rule reads the activity from the wrapped rule only after that rule's before()
     * has built it.
     */
    @get:Rule val compose = AndroidComposeTestRule(RobolectricActivityRule()) { it.activity }

    @Test fun updateOpensTheStoreUrlOrThePackagesStorePage() {
        var state by mutableStateOf<DeprecationState?>(DeprecationState(true, "2.0.0", "https://store.test/pillbox"))
        compose.setContent { PillboxTheme { DeprecatedScreen(state) } }
        val update = compose.activity.getString(R.string.deprecation_update)
        compose.onNodeWithText(update).performClick()
        // nextStartedActivity returns an intent that Robolectric recorded and removes it from the
        // list, so the read after the second click sees only that click's intent.
        val opened = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://store.test/pillbox", opened.action to opened.dataString)
        state = null
        compose.onNodeWithText(update).performClick()
        assertEquals(
            "https://play.google.com/store/apps/details?id=${compose.activity.packageName}",
            shadowOf(compose.activity).nextStartedActivity.dataString,
        )
    }
}
