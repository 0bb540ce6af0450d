/*
 * Provides two helpers for the today-progress widget: a fire-and-forget refresh that asks Glance
 * to redraw every placed instance, and a canvas renderer that draws a progress ring with a
 * centered count into a square bitmap. The refresh runs on a background scope that lives as long
 * as this object, so callers need not be inside a coroutine.
 */
package com.brarovo.pillbox.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.TypedValue
import androidx.core.graphics.createBitmap
import androidx.glance.appwidget.updateAll
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** Thin update trigger + bitmap renderer for the single rich-progress
 *  widget. */
object TodayProgressWidgets {
    /**
     * SupervisorJob keeps one failed update from cancelling this shared scope, so later reload
     * calls can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun reload(context: Context) {
        // The application context is captured so the launched work never holds on to a caller's
        // shorter-lived context.
        val appContext = context.applicationContext
        scope.launch {
            TodayProgressGlanceWidget().updateAll(appContext)
        }
    }

    /** Bitmap progress ring drawn with the given accent + track colors,
     *  labelled "taken/total". */
    fun progressRingBitmap(
        context: Context, taken: Int, total: Int,
        accentColor: Int, trackColor: Int, labelColor: Int, sizeDp: Float = 56f,
    ): Bitmap {
        // Converts dp to pixels, truncates, and enforces a 48 px floor; e.g. 56 dp at density 2.0
        // gives 112 px, while 20 dp at density 1.0 is raised to 48.
        val px = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, sizeDp, context.resources.displayMetrics,
        ).toInt().coerceAtLeast(48)
        val bitmap = createBitmap(px, px)
        val canvas = Canvas(bitmap)
        val stroke = px * 0.10f
        // The stroke is 10% of the side, and the oval is inset by half the stroke plus 1 px so the
        // round-capped line stays inside the bitmap; e.g. 112 px gives stroke 11.2 and inset 6.6.
        val pad = stroke / 2f + 1f
        val oval = RectF(pad, pad, px - pad, px - pad)

        val track = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = stroke
            color = trackColor
            strokeCap = Paint.Cap.ROUND
        }
        val progress = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = stroke
            color = accentColor
            strokeCap = Paint.Cap.ROUND
        }
        // -90 degrees starts both arcs at twelve o'clock; the full track circle is drawn first so
        // the progress arc paints over it clockwise.
        canvas.drawArc(oval, -90f, 360f, false, track)
        // A total of zero or less yields no progress arc, and the ratio is clamped so taken above
        // total just fills the ring; e.g. 3 of 4 sweeps 270 degrees.
        val fraction = if (total <= 0) 0f else (taken.toFloat() / total).coerceIn(0f, 1f)
        if (fraction > 0f) {
            canvas.drawArc(oval, -90f, 360f * fraction, false, progress)
        }

        val label = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = labelColor
            textAlign = Paint.Align.CENTER
            textSize = px * 0.22f
            isFakeBoldText = true
        }
        val text = if (total <= 0) "0" else "$taken/$total"
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the text's vertical middle sits at the bitmap center.
        val baseline = px / 2f - (label.descent() + label.ascent()) / 2f
        canvas.drawText(text, px / 2f, baseline, label)
        return bitmap
    }
}
