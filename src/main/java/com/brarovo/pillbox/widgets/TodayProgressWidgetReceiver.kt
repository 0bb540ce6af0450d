/*
 * Binds the widget broadcast receiver to a TodayProgressGlanceWidget, which Glance uses to render
 * and update the widget.
 */
package com.brarovo.pillbox.widgets

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class TodayProgressWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = TodayProgressGlanceWidget()
}
