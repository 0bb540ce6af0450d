/*
 * Builds the display model for the today-progress widget in one suspend call. It pulls the
 * preferences store, repository and deprecation gate from the Hilt singleton graph, and reads each
 * preference flow's current value with first(). From those it resolves the theme, light or dark
 * mode and a pre-rendered background bitmap. If the installed version is below the stored minimum,
 * it returns an outdated model with zero counts. Otherwise it builds today's dose occurrences for
 * the active profile, summarises them, and maps the summary's title and subtitle kinds to string
 * resources.
 */
package com.brarovo.pillbox.widgets

import android.content.Context
import android.content.res.Configuration
import androidx.compose.ui.graphics.toArgb
import androidx.core.graphics.ColorUtils
import com.brarovo.pillbox.R
import com.brarovo.pillbox.data.prefs.ColorAppearance
import com.brarovo.pillbox.domain.DoseSchedule
import com.brarovo.pillbox.domain.DoseScheduleBuilder
import com.brarovo.pillbox.domain.TodayProgressSummary
import com.brarovo.pillbox.ui.theme.AppBackgroundStyleId
import com.brarovo.pillbox.ui.theme.AppGlassiness
import com.brarovo.pillbox.ui.theme.AppThemeId
import com.brarovo.pillbox.ui.theme.palette
import dagger.hilt.android.EntryPointAccessors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first

/**
 * Holds no state between calls; each call to load reads preferences and repository data again.
 */
object TodayProgressLoader {
    /**
     * The background bitmap is always rendered at this fixed 720 by 220 pixel size, whatever theme
     * or style is chosen.
     */
    private const val BG_WIDTH = 720
    private const val BG_HEIGHT = 220

    suspend fun load(context: Context): TodayProgressWidgetModel {
        val app = context.applicationContext
        // The lookup goes through the application context, so the dependencies come from the
        // singleton component.
        val entry = EntryPointAccessors.fromApplication(app, TodayProgressWidgetEntryPoint::class.java)
        val prefs = entry.prefs()
        val repo = entry.repository()
        val gate = entry.deprecationGate()
        // first() suspends until the flow emits, then takes that single current value.
        val minimumSupportedVersion = prefs.minimumSupportedVersion.first()
        // A blank minimum version never marks the widget outdated; otherwise it is outdated when
        // the installed version compares below the stored minimum.
        val onOutdatedVersion = minimumSupportedVersion.isNotBlank() &&
            gate.compareVersions(gate.installedVersion(), minimumSupportedVersion) < 0

        val theme = AppThemeId.fromRaw(prefs.appTheme.first())
        val appearance = prefs.colorAppearance.first()
        // An explicit light or dark choice wins. Only the system choice reads the night bits of
        // the current uiMode, where UI_MODE_NIGHT_YES means dark.
        val dark = when (appearance) {
            ColorAppearance.dark -> true
            ColorAppearance.light -> false
            ColorAppearance.system ->
                (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        }
        val colors = palette(theme, dark)
        val bgStyle = AppBackgroundStyleId.fromRaw(prefs.backgroundStyle.first())
        val glassiness = AppGlassiness.fromRaw(prefs.glassiness.first())
        // The background is rendered before the version check, so the outdated model gets the same
        // themed background.
        val backgroundBitmap = WidgetThemeBackground.render(
            palette = colors,
            style = bgStyle,
            dark = dark,
            glassiness = glassiness,
            widthPx = BG_WIDTH,
            heightPx = BG_HEIGHT,
        )

        val accent = colors.accent.toArgb()
        // An alpha of 45 out of 255 (about 18%) turns the accent into the ring's faint track.
        val trackColor = ColorUtils.setAlphaComponent(accent, 45)
        val appName = context.getString(R.string.app_name)

        // This early return skips every repository read and shows zero of zero with the outdated
        // title and hint.
        if (onOutdatedVersion) {
            return TodayProgressWidgetModel(
                isDeprecated = true,
                taken = 0,
                total = 0,
                title = context.getString(R.string.widget_app_version_outdated),
                subtitle = context.getString(R.string.widget_app_version_outdated_hint),
                header = appName,
                foregroundColor = colors.foreground.toArgb(),
                mutedColor = colors.muted.toArgb(),
                accentColor = accent,
                trackColor = trackColor,
                background = backgroundBitmap,
            )
        }

        val profileId = prefs.activeProfileId.first()
        val dueWindowMinutes = prefs.dueWindowMinutes.first()
        // For example, a 30-minute window becomes 1,800,000 milliseconds for the occurrence
        // builder.
        val dueWindowMs = TimeUnit.MINUTES.toMillis(dueWindowMinutes.toLong())

        val now = System.currentTimeMillis()
        // Today spans from startOfDay(now) for one day of milliseconds, and dose records are
        // fetched only for that span.
        val start = DoseSchedule.startOfDay(now)
        val end = start + TimeUnit.DAYS.toMillis(1)
        // Disabled medicines are filtered out here, so the schedule builder never receives them.
        val active = repo.fetchMedicines(profileId).filter { it.isEnabled }
        val records = repo.fetchDoseRecords(start, end)
        val occurrences = DoseScheduleBuilder.occurrences(
            medicines = active,
            records = records,
            dayStartMillis = start,
            nowMillis = now,
            dueWindowMillis = dueWindowMs,
        )
        val summary = TodayProgressSummary.fromOccurrences(occurrences)
        val title = summary.titleString(context)
        val subtitle = summary.subtitleString(context)

        return TodayProgressWidgetModel(
            isDeprecated = false,
            taken = summary.taken,
            total = summary.total,
            title = title,
            subtitle = subtitle,
            header = appName,
            foregroundColor = colors.foreground.toArgb(),
            mutedColor = colors.muted.toArgb(),
            accentColor = accent,
            trackColor = trackColor,
            background = backgroundBitmap,
        )
    }

    /**
     * Each of the three title kinds maps to exactly one string resource.
     */
    private fun TodayProgressSummary.Result.titleString(context: Context): String =
        when (titleKind) {
            TodayProgressSummary.TitleKind.noDoses -> context.getString(R.string.widget_no_doses)
            TodayProgressSummary.TitleKind.allMarked -> context.getString(R.string.today_all_doses_marked)
            TodayProgressSummary.TitleKind.almostThere -> context.getString(R.string.today_almost_there)
        }

    private fun TodayProgressSummary.Result.subtitleString(context: Context): String {
        val remainingLine = when (val kind = subtitleKind) {
            is TodayProgressSummary.SubtitleKind.NextAt -> {
                // For a NextAt subtitle, the evening flag picks the wording and the time label is
                // formatted into it.
                if (kind.evening) {
                    context.getString(R.string.widget_evening_dose_remaining_at, kind.timeLabel)
                } else {
                    context.getString(R.string.widget_next_dose_remaining_at, kind.timeLabel)
                }
            }
            TodayProgressSummary.SubtitleKind.DueDoseRemaining ->
                context.getString(R.string.widget_due_dose_remaining)
            TodayProgressSummary.SubtitleKind.RestUntilMorning ->
                context.getString(R.string.today_empty_body)
        }
        // The missed-count line is prefixed only under the "almost there" title.
        return if (missedCount > 0 && titleKind == TodayProgressSummary.TitleKind.almostThere) {
            // For example, with two missed doses, the subtitle is the missed-count line, a
            // newline, then the remaining-dose line.
            context.getString(R.string.widget_missed_count, missedCount) + "\n" + remainingLine
        } else {
            remainingLine
        }
    }
}
