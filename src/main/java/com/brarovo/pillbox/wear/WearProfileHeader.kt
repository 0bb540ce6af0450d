package com.brarovo.pillbox.wear

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.wear.compose.foundation.lazy.ScalingLazyListItemScope
import androidx.wear.compose.material.Text

/**
 * Shows the first profile in the list, which need not be the active profile.
 */
internal class WearProfileHeader(
    private val snapshot: WearDoseSnapshot,
) : @Composable ScalingLazyListItemScope.() -> Unit {
    @Composable
    override fun invoke(itemScope: ScalingLazyListItemScope) {
        // Name of the first profile, or the default name when there is none.
        val profile = snapshot.profiles.firstOrNull()
        // An empty profile list falls back to the default name resource.
        val label = profile?.displayName() ?: stringResource(R.string.profile_default_name)
        Text(
            text = label,
            textAlign = TextAlign.Center,
        )
    }
}
