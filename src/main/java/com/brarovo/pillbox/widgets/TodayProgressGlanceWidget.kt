package com.brarovo.pillbox.widgets

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.GlanceTheme
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.provideContent

class TodayProgressGlanceWidget : GlanceAppWidget() {
    /**
     * Exact renders the content for the widget's actual size.
     */
    override val sizeMode: SizeMode = SizeMode.Exact

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // Loaded once, before composition starts.
        val model = TodayProgressLoader.load(context)
        provideContent {
            GlanceTheme {
                TodayProgressContent(model)
            }
        }
    }
}
