package com.brarovo.pillbox.wear

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.wear.compose.material.Text

internal class WearProfileChipLabel(
    private val profile: WearProfileItem,
    private val snapshot: WearDoseSnapshot,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        val name = profile.displayName()
        Text(
            text = buildString {
                append(name)
                // The match is by id, so only the active profile gets " ✓", as in "Name ✓".
                if (profile.id == snapshot.activeProfileId) append(" ✓")
            },
        )
    }
}
