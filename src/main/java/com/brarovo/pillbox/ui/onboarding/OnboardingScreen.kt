/*
 * Shows a three-page onboarding flow in Compose: each page has a title and a list of feature rows,
 * and under it sit page dots and back and forward arrow buttons. A single remembered page index
 * drives everything. The dots and arrows write to it, the content and dots read it, and a keyed
 * effect scrolls back to the top whenever it changes. Text is laid out under a density that pins
 * the font scale to 1. On the last page, the forward button hands control back through onComplete
 * instead of advancing.
 */
package com.brarovo.pillbox.ui.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.brarovo.pillbox.R
import com.brarovo.pillbox.ui.theme.LocalPillboxPalette
import com.brarovo.pillbox.ui.theme.PillboxIcon
import com.brarovo.pillbox.ui.theme.PillboxIconImage
import com.brarovo.pillbox.ui.theme.PillboxScreenBackground
import com.brarovo.pillbox.ui.theme.glassCircle

/**
 * The caller learns the flow is finished only through onComplete, which receives the index of the
 * page it ended on. With the three pages below, that is always 2. The page index itself is never
 * exposed outside this composable.
 */
@Composable
fun OnboardingScreen(onComplete: (page: Int) -> Unit) {
    // This index into pages starts at 0. It is kept with remember, so it survives recomposition
    // but starts again at 0 whenever the composable is recreated.
    var page by remember { mutableIntStateOf(0) }
    // The list is built once per composition and reused on every recomposition. Its order sets
    // page order, dot order and the lastIndex used for completion. Adding a page here adds a dot
    // and moves the completion point without any other change.
    val pages =
        remember {
            listOf(
                OnboardingPage(
                    titleResId = R.string.onboarding_welcome_title,
                    features =
                        listOf(
                            OnboardingFeature(
                                PillboxIcon.Pills,
                                R.string.onboarding_medicines_title,
                                R.string.onboarding_medicines_body,
                            ),
                            OnboardingFeature(
                                PillboxIcon.Restore,
                                R.string.onboarding_health_title,
                                R.string.onboarding_health_body,
                            ),
                            OnboardingFeature(
                                PillboxIcon.Bell,
                                R.string.onboarding_reminders_title,
                                R.string.onboarding_reminders_body,
                            ),
                            OnboardingFeature(
                                PillboxIcon.Bell,
                                R.string.onboarding_missed_reminders_title,
                                R.string.onboarding_missed_reminders_body,
                            ),
                            OnboardingFeature(
                                PillboxIcon.Snooze,
                                R.string.onboarding_snooze_title,
                                R.string.onboarding_snooze_body,
                            ),
                            OnboardingFeature(
                                PillboxIcon.Book,
                                R.string.onboarding_journal_title,
                                R.string.onboarding_journal_body,
                            ),
                            OnboardingFeature(
                                PillboxIcon.Calendar,
                                R.string.onboarding_today_title,
                                R.string.onboarding_today_body,
                            ),
                        ),
                ),
                OnboardingPage(
                    titleResId = R.string.onboarding_tracking_title,
                    features =
                        listOf(
                            OnboardingFeature(
                                PillboxIcon.Multiple,
                                R.string.onboarding_unlimited_title,
                                R.string.onboarding_unlimited_body,
                            ),
                            OnboardingFeature(
                                PillboxIcon.Range,
                                R.string.onboarding_schedules_title,
                                R.string.onboarding_schedules_body,
                            ),
                            OnboardingFeature(
                                PillboxIcon.Eye,
                                R.string.onboarding_history_title,
                                R.string.onboarding_history_body,
                            ),
                            OnboardingFeature(
                                PillboxIcon.Box,
                                R.string.onboarding_stock_title,
                                R.string.onboarding_stock_body,
                            ),
                            OnboardingFeature(
                                PillboxIcon.Share,
                                R.string.onboarding_export_title,
                                R.string.onboarding_export_body,
                            ),
                            OnboardingFeature(
                                PillboxIcon.TextSize,
                                R.string.onboarding_text_size_title,
                                R.string.onboarding_text_size_body,
                            ),
                            OnboardingFeature(
                                PillboxIcon.Person,
                                R.string.onboarding_profiles_title,
                                R.string.onboarding_profiles_body,
                            ),
                        ),
                ),
                OnboardingPage(
                    titleResId = R.string.onboarding_companions_title,
                    features =
                        listOf(
                            OnboardingFeature(
                                PillboxIcon.Sun,
                                R.string.onboarding_live_activity_title,
                                R.string.onboarding_live_activity_body,
                            ),
                            OnboardingFeature(
                                PillboxIcon.Widget,
                                R.string.onboarding_widgets_title,
                                R.string.onboarding_widgets_body,
                            ),
                            OnboardingFeature(
                                PillboxIcon.Card,
                                R.string.onboarding_watch_title,
                                R.string.onboarding_watch_body,
                            ),
                            OnboardingFeature(
                                PillboxIcon.CloudUp,
                                R.string.onboarding_cloud_title,
                                R.string.onboarding_cloud_body,
                            ),
                            OnboardingFeature(
                                PillboxIcon.Profiles,
                                R.string.onboarding_family_title,
                                R.string.onboarding_family_body,
                            ),
                            OnboardingFeature(
                                PillboxIcon.Palette,
                                R.string.onboarding_look_title,
                                R.string.onboarding_look_body,
                            ),
                            OnboardingFeature(
                                PillboxIcon.AddCircle,
                                R.string.onboarding_colors_title,
                                R.string.onboarding_colors_body,
                            ),
                            OnboardingFeature(
                                PillboxIcon.Onboarding,
                                R.string.onboarding_themes_title,
                                R.string.onboarding_themes_body,
                            ),
                        ),
                ),
            )
        }
    val palette = LocalPillboxPalette.current
    val scrollState = rememberScrollState()
    // The comparisons use <= and >= rather than ==, so an index outside 0..lastIndex would still
    // be treated as first or last. With three pages, page 2 gives isLast true and the forward
    // button turns into "Get started".
    val isFirst = page <= 0
    val isLast = page >= pages.lastIndex
    // Keyed on page, so the effect restarts on every page change and runs once on first
    // composition. Without it, a new page would open at the previous page's scroll offset instead
    // of its top.
    LaunchedEffect(page) {
        scrollState.animateScrollTo(0)
    }
    // Keeps the screen density but ignores the system font scale on these pages.
    val fixedScaleDensity = Density(LocalDensity.current.density, fontScale = 1f)
    // Every descendant reads this density, so sp-based typography renders at its base size
    // whatever the system font scale is. Dp sizes are unaffected because the density value itself
    // is kept.
    CompositionLocalProvider(LocalDensity provides fixedScaleDensity) {
        PillboxScreenBackground {
            Column(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .padding(horizontal = 18.dp),
            ) {
                // weight(1f) gives the scrolling area all height left over after the dots and
                // buttons are measured. This keeps those controls pinned at the bottom however
                // long the page is. Padding comes after verticalScroll, so the 24.dp gap scrolls
                // along with the content.
                Column(
                    modifier =
                        Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .verticalScroll(scrollState)
                            .padding(vertical = 24.dp),
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // Indexing is safe only while page stays in 0..lastIndex. The handlers keep it
                    // there: back clamps at 0, forward increments only when not on the last page,
                    // and dots assign indices taken from the pages.size range.
                    val current = pages[page]
                    val features = current.features
                    Text(
                        text = stringResource(current.titleResId),
                        style = MaterialTheme.typography.headlineLarge,
                        fontWeight = FontWeight.ExtraBold,
                    )
                    Column(
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // Each feature produces one row: a circular icon badge, then a title and a
                        // body stacked beside it.
                        features.forEach { feature ->
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                            ) {
                                // A fixed 38.dp badge holding a 17.dp icon keeps every row's icon
                                // column the same width, so titles line up down the page.
                                Box(
                                    modifier =
                                        Modifier
                                            .size(38.dp)
                                            .glassCircle(),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    // A null description leaves the icon out of accessibility
                                    // output; the title text in the same row carries the meaning.
                                    PillboxIconImage(
                                        icon = feature.icon,
                                        contentDescription = null,
                                        size = 17.dp,
                                        tint = palette.accent,
                                    )
                                }
                                // weight(1f) gives the text whatever width remains after the badge
                                // and the 12.dp gap. Long titles and bodies therefore wrap inside
                                // the row instead of pushing past the screen edge.
                                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                                    Text(
                                        text = stringResource(feature.titleResId),
                                        style = MaterialTheme.typography.titleMedium,
                                        fontWeight = FontWeight.SemiBold,
                                    )
                                    Text(
                                        text = stringResource(feature.bodyResId),
                                        style = MaterialTheme.typography.bodyLarge,
                                    )
                                }
                            }
                        }
                    }
                }
                // A row of page indicators, centred between the scrolling content and the arrow
                // buttons.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                ) {
                    // One dot per page, so the dot count always matches pages.size. Tapping a dot
                    // jumps straight to that page without passing through the ones between.
                    repeat(pages.size) { dotIdx ->
                        Box(
                            modifier =
                                Modifier
                                    .clip(CircleShape)
                                    .size(if (page == dotIdx) 8.dp else 6.dp)
                                    .background(
                                        if (page == dotIdx) {
                                            // The current dot is drawn 8.dp wide in full accent
                                            // colour.
                                            palette.accent
                                        } else {
                                            // Other dots are 6.dp wide at 22% of the accent
                                            // colour, so only the current page stands out.
                                            palette.accent.copy(alpha = 0.22f)
                                        },
                                    ).clickable { page = dotIdx },
                        )
                        // Spacers go only between dots: three dots get two 6.dp gaps and nothing
                        // trails the last one.
                        if (dotIdx < pages.lastIndex) Spacer(Modifier.width(6.dp))
                    }
                }
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                ) {
                    // The button is disabled on the first page. The coerceAtLeast(0) still guards
                    // the index on its own: from page 0 it yields 0 rather than -1, so pages[page]
                    // cannot go below range.
                    OnboardingIconButton(
                        icon = PillboxIcon.ArrowWest,
                        contentDescription = "Previous",
                        onClick = { page = (page - 1).coerceAtLeast(0) },
                        enabled = !isFirst,
                    )
                    Spacer(Modifier.weight(1f))
                    // The same button advances or finishes depending on isLast. Its description
                    // switches between "Next" and "Get started" to match what a tap will do.
                    OnboardingIconButton(
                        icon = PillboxIcon.ArrowEast,
                        contentDescription = if (isLast) "Get started" else "Next",
                        onClick = {
                            if (isLast) {
                                // This passes pages.lastIndex rather than page. The value is the
                                // same here, since this branch runs only when isLast is true.
                                onComplete(pages.lastIndex)
                            } else {
                                // No upper clamp is needed, because this branch runs only when
                                // page is below lastIndex. From page 1 it goes to 2, the last
                                // valid index.
                                page += 1
                            }
                        },
                    )
                }
            }
        }
    }
}

// Round glass icon button; dimmed and not clickable while disabled.
@Composable
private fun OnboardingIconButton(
    icon: PillboxIcon,
    contentDescription: String?,
    onClick: () -> Unit,
    enabled: Boolean = true,
) {
    // The arrow icon uses the same accent colour as the feature icons and dots, so the controls
    // match the page.
    val palette = LocalPillboxPalette.current
    // The 44.dp box sets both the visible circle and the touch target. Alpha is applied before
    // glassCircle and the icon draw, so at 0.35 the glass background and icon dim together.
    // clickable(enabled = false) drops taps while still drawing the box.
    Box(
        modifier =
            Modifier
                .size(44.dp)
                .alpha(if (enabled) 1f else 0.35f)
                .glassCircle()
                .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The caller's description is passed straight through, so screen readers announce
        // "Previous", "Next" or "Get started" for the otherwise text-free button.
        PillboxIconImage(
            icon = icon,
            contentDescription = contentDescription,
            size = 18.dp,
            tint = palette.accent,
        )
    }
}
