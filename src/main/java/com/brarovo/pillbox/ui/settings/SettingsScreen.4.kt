package com.brarovo.pillbox.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brarovo.pillbox.R
import com.brarovo.pillbox.domain.CareProfile
import com.brarovo.pillbox.ui.theme.LocalPillboxPalette
import com.brarovo.pillbox.ui.theme.OutfitSemiBold
import com.brarovo.pillbox.ui.theme.PillboxIcon
import com.brarovo.pillbox.ui.theme.PillboxIconImage
import com.brarovo.pillbox.ui.theme.glassCircle

/**
 * These helpers go straight through .value, so Compose tracks each read as a direct access.
 */
private fun readFlag(state: MutableState<Boolean>): Boolean = state.value
internal fun writeFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readText(state: MutableState<String>): String = state.value
private fun readProfile(state: MutableState<CareProfile>): CareProfile = state.value







@Composable
private fun SubSettingsTopBar(title: String, onBack: () -> Unit) {
    val palette = LocalPillboxPalette.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The whole 44 dp circle is the back tap target, because clickable comes after size and
        // glassCircle.
        Box(
            modifier = Modifier
                .size(44.dp)
                .glassCircle()
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            PillboxIconImage(PillboxIcon.ChevronLeft, null, 18.dp, tint = palette.accent)
        }
        // Weight 1 makes the title take all space between the two 44 dp slots. Long titles are
        // limited to that width.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = palette.foreground,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
        )
        // Matches the 44 dp back button so the weighted title sits centered across the full bar
        // width, not just the space right of the button.
        Spacer(Modifier.size(44.dp))
    }
}

@Composable
private fun BrandCredit(onClick: () -> Unit) {
    val palette = LocalPillboxPalette.current
    // Clickable comes before padding, so the top and bottom padding are part of the tap area too.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(top = 8.dp, bottom = 4.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Kotlin's uppercase() uses the invariant locale, not the device locale.
        Text(
            text = stringResource(R.string.developed_by).uppercase(),
            color = palette.muted,
            fontSize = 10.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.8.sp,
        )
        PillboxIconImage(PillboxIcon.BrandMark, null, 44.dp, tint = null)
        Text(
            text = stringResource(R.string.brand_not_flaky),
            color = palette.foreground,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = OutfitSemiBold,
            letterSpacing = (-0.28).sp,
        )
    }
}
