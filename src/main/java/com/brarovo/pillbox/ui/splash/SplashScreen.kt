/*
 * Shows the launcher splash animation and a screen that asks the user to update the app. In
 * SplashScreen, three animated values drive every alpha and scale: appear fades the content in, an
 * endless pulse swells the glow, orb and mark, and exit fades the whole screen out. Two effects
 * run in order: the first sets minTimeElapsed after the fade-in and a hold, and the second waits
 * for that flag and readyToNavigate before running the exit and the callback. DeprecatedScreen
 * reads an optional DeprecationState and falls back to an empty version and a store URL built from
 * the package name.
 */
package com.brarovo.pillbox.ui.splash

import android.content.Intent
import android.net.Uri
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brarovo.pillbox.R
import com.brarovo.pillbox.remote.DeprecationState
import com.brarovo.pillbox.ui.theme.PillboxIcon
import com.brarovo.pillbox.ui.theme.PillboxIconImage
import com.brarovo.pillbox.ui.theme.PillboxScreenBackground
import com.brarovo.pillbox.ui.theme.glassCircle
import com.brarovo.pillbox.ui.theme.LocalPillboxPalette
import com.brarovo.pillbox.ui.theme.OutfitSemiBold
import kotlinx.coroutines.delay

/**
 * Launcher splash: pulsing glow, brand orb with the app mark and a developer footer.
 * Calls [onAnimationComplete] after the exit fade once [readyToNavigate] is true and the minimum time has passed.
 */
@Composable
fun SplashScreen(
    readyToNavigate: Boolean = true,
    onAnimationComplete: () -> Unit,
) {
    val palette = LocalPillboxPalette.current
    // Runs from 0 to 1 once and is never reset. It sets the alpha of the glow, the centre column
    // and the footer, and it drives appearScale.
    val appear = remember { Animatable(0f) }
    // Starts at 1 so the screen is fully opaque. Only the exit effect moves it, and its value
    // becomes the root alpha.
    val exit = remember { Animatable(1f) }
    // Only the first effect sets this, and it is a key of the exit effect, so setting it restarts
    // that effect.
    var minTimeElapsed by remember { mutableStateOf(false) }

    val infinite = rememberInfiniteTransition(label = "splashPulse")
    // With RepeatMode.Reverse each leg lasts 1,000 ms, so pulseT goes 0 to 1 to 0 every 2,000 ms
    // for as long as the splash is shown.
    val pulseT by infinite.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            tween(1_000),
            RepeatMode.Reverse,
        ),
        label = "pulse",
    )

    // The Unit key runs this once per entry into composition. animateTo suspends until the fade-in
    // ends, so the 3,000 ms hold starts after it, and the flag flips about 4,000 ms after the
    // first frame.
    LaunchedEffect(Unit) {
        appear.animateTo(1f, tween(1_000))
        delay(3_000)
        minTimeElapsed = true
    }

    // Restarts whenever either key changes and proceeds only once both are true, so the screen
    // waits for whichever comes last. At the earliest, onAnimationComplete runs 5,420 ms after the first
    // composition: 1,000 ms appear, 3,000 ms hold, 1,000 ms fade, 420 ms pause.
    LaunchedEffect(readyToNavigate, minTimeElapsed) {
        // Leaving early keeps exit at 1, so nothing fades until both flags are true.
        if (!readyToNavigate || !minTimeElapsed) return@LaunchedEffect
        exit.animateTo(0f, tween(1_000))
        // Holds the fully faded frame before onAnimationComplete is called.
        delay(420)
        onAnimationComplete()
    }

    // Each scale follows pulseT linearly. The glow goes from 0.92 to 1.12, the orb from 0.94 to
    // 1.06 and the mark from 0.97 to 1.03, so the inner layers move less than the outer ones.
    val glowScale = 0.92f + 0.2f * pulseT
    val orbScale = 0.94f + 0.12f * pulseT
    val markScale = 0.97f + 0.06f * pulseT
    // Grows the content from 0.86 to 1.0 as it fades in. At appear 0.5 it is 0.86 + 0.07 = 0.93.
    val appearScale = 0.86f + appear.value * 0.14f

    val alpha = exit.value
    // Keeps the density but forces fontScale to 1, so sp text ignores the system font-size setting
    // and stays in proportion to the dp layout.
    CompositionLocalProvider(
        LocalDensity provides Density(LocalDensity.current.density, fontScale = 1f),
    ) {
        // The 1.03 scale jumps in as soon as alpha drops below 1, rather than growing with the
        // fade.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .alpha(alpha)
                .scale(if (alpha < 1f) 1.03f else 1f),
        ) {
            PillboxScreenBackground()

            // At full appear the glow alpha runs from 0.18 to 0.34 with the pulse, which is 0.26
            // at mid-pulse. Before the fade-in ends it is scaled down by appear.
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(240.dp)
                    .scale(glowScale)
                    .alpha(appear.value * (0.18f + pulseT * 0.16f))
                    .background(
                        Brush.radialGradient(
                            colors = listOf(
                                palette.accent.copy(alpha = 0.34f),
                                Color.Transparent,
                            ),
                        ),
                        CircleShape,
                    ),
            )

            Column(
                modifier = Modifier
                    .align(Alignment.Center)
                    .alpha(appear.value)
                    .scale(appearScale),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = stringResource(R.string.app_name),
                    color = palette.foreground,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = OutfitSemiBold,
                    letterSpacing = (-0.44).sp,
                )

                // Keeps a fixed gap between the title and the orb. The pulsing scales only change
                // how they are drawn, not the layout.
                Spacer(Modifier.height(96.dp))

                // The fixed 147 dp slot keeps the layout size constant while the orb inside it
                // scales about its centre.
                Box(Modifier.size(147.dp), contentAlignment = Alignment.Center) {
                    Box(
                        Modifier
                            .size(147.dp)
                            .scale(orbScale)
                            .background(palette.accent.copy(alpha = 0.06f), CircleShape)
                            .glassCircle()
                            .shadow(
                                elevation = 14.dp,
                                shape = CircleShape,
                                ambientColor = palette.foreground.copy(alpha = 0.10f),
                                spotColor = palette.accent.copy(alpha = 0.06f),
                            ),
                    )
                    // Uses a null contentDescription, so accessibility services skip the mark as
                    // decoration. The 19 dp corner radius is shared by the shadow and the clip so
                    // that their outlines match.
                    Image(
                        painter = painterResource(R.drawable.app_icon_pill),
                        contentDescription = null,
                        modifier = Modifier
                            .size(79.dp)
                            .scale(markScale)
                            .shadow(
                                elevation = 16.dp,
                                shape = RoundedCornerShape(19.dp),
                                spotColor = palette.accent.copy(alpha = 0.22f),
                            )
                            .clip(RoundedCornerShape(19.dp)),
                        contentScale = ContentScale.Fit,
                    )
                }
            }

            // The footer fades in with appear but does not scale. It sits 44 dp above the bottom
            // edge.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 44.dp)
                    .alpha(appear.value),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(
                    text = stringResource(R.string.developed_by).uppercase(),
                    color = palette.muted,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 0.8.sp,
                )
                PillboxIconImage(
                    icon = PillboxIcon.BrandMark,
                    tint = null,
                    size = 56.dp,
                )
                Text(
                    text = stringResource(R.string.brand_not_flaky),
                    color = palette.foreground,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = OutfitSemiBold,
                    letterSpacing = (-0.34).sp,
                )
            }
        }
    }
}

/**
 * Blocking screen with a title, a body naming the supported version, and an update button that
 * opens a store page. It has no dismiss path and accepts a null state.
 */
@Composable
fun DeprecatedScreen(state: DeprecationState?) {
    val context = LocalContext.current
    val palette = LocalPillboxPalette.current
    PillboxScreenBackground {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // This spacer and the matching one at the bottom share the spare height equally, which
            // centres the content vertically.
            Spacer(Modifier.weight(1f))
            Text(
                text = stringResource(R.string.deprecation_title),
                color = palette.foreground,
                fontSize = 24.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // When the state or its supportedVersion is null, an empty string fills the format
            // argument, so the body still renders.
            Text(
                text = stringResource(
                    R.string.deprecation_body,
                    state?.supportedVersion ?: "",
                ),
                color = palette.muted,
                textAlign = TextAlign.Center,
            )
            // The URL from the state wins. Without one, a Play Store details link is built from
            // context.packageName and opened with an ACTION_VIEW intent.
            Button(
                onClick = {
                    val url = state?.playStoreUrl
                        ?: "https://play.google.com/store/apps/details?id=${context.packageName}"
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(stringResource(R.string.deprecation_update))
            }
            Spacer(Modifier.weight(1f))
        }
    }
}
