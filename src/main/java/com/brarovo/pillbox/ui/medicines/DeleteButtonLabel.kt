package com.brarovo.pillbox.ui.medicines

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.brarovo.pillbox.R
import com.brarovo.pillbox.ui.theme.ThemePalette

/**
 * Row content for a delete button; the label is drawn in the palette's danger color instead of the
 * button's default text color.
 */
internal class DeleteButtonLabel(private val palette: ThemePalette) : @Composable (androidx.compose.foundation.layout.RowScope.() -> Unit) {
    @Composable
    override fun invoke(rowScope: androidx.compose.foundation.layout.RowScope) {
        Text(
            stringResource(R.string.action_delete),
            color = palette.danger
        )
    }
}
