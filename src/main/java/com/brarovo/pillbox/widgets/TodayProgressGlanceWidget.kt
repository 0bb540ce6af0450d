/*
 * Renders a home-screen widget from a TodayProgressWidgetModel that provideGlance loads through
 * TodayProgressLoader and passes into TodayProgressContent inside GlanceTheme. The whole widget is
 * one rounded, tappable box that opens MainActivity. The model's background image fills the box
 * underneath a row of content. On the left, a text column shows the app icon with the header,
 * title and subtitle. On the right, a ring bitmap shows taken against total, but only when the
 * model is not deprecated and total is positive.
 */
package com.brarovo.pillbox.widgets

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.cornerRadius
import androidx.glance.appwidget.provideContent
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.ContentScale
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.brarovo.pillbox.MainActivity
import com.brarovo.pillbox.R

class TodayProgressGlanceWidget : GlanceAppWidget() {
    /**
     * With Exact, Glance composes the content for the exact size the host reports, so the layout
     * is redrawn whenever the widget is resized.
     */
    override val sizeMode: SizeMode = SizeMode.Exact

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // The model is loaded once, before provideContent, so the composition reads fixed values.
        // New data appears only when Glance runs provideGlance again for an update.
        val model = TodayProgressLoader.load(context)
        provideContent {
            GlanceTheme {
                TodayProgressContent(model)
            }
        }
    }
}

@Composable
private fun TodayProgressContent(model: TodayProgressWidgetModel) {
    val context = LocalContext.current
    // Opens the app the way the launcher does, bringing an existing task to the front.
    val intent = Intent(Intent.ACTION_MAIN).apply {
        addCategory(Intent.CATEGORY_LAUNCHER)
        setClass(context, MainActivity::class.java)
        // NEW_TASK lets the activity start from the widget host, which is outside this app's
        // activities.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
    }
    val clickAction = actionStartActivity(intent)

    // The click modifier sits on the outer box, so the whole widget is a single tap target; none
    // of the inner views has an action of its own.
    Box(
        modifier = GlanceModifier
            .fillMaxSize()
            .cornerRadius(22.dp)
            .clickable(clickAction),
        contentAlignment = Alignment.Center
    ) {
        // The image is placed first in the box so that it draws beneath the row. Crop fills the
        // rounded area and cuts off whatever overflows, instead of leaving empty bands.
        Image(
            provider = ImageProvider(model.background),
            contentDescription = null,
            modifier = GlanceModifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        Row(
            modifier = GlanceModifier
                .fillMaxSize()
                .padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // defaultWeight gives the text column the width left over after the ring, so long text
            // is cut off at maxLines instead of pushing the ring out of view.
            Column(modifier = GlanceModifier.defaultWeight()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Image(
                        provider = ImageProvider(R.drawable.ic_widget_app_icon),
                        contentDescription = null,
                        modifier = GlanceModifier.size(22.dp)
                    )
                    Spacer(modifier = GlanceModifier.width(8.dp))
                    Text(
                        text = model.header,
                        maxLines = 1,
                        style = TextStyle(
                            color = ColorProvider(Color(model.mutedColor)),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium
                        )
                    )
                }
                Spacer(modifier = GlanceModifier.height(6.dp))
                Text(
                    text = model.title,
                    maxLines = 2,
                    style = TextStyle(
                        color = ColorProvider(Color(model.foregroundColor)),
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium
                    )
                )
                Spacer(modifier = GlanceModifier.height(2.dp))
                Text(
                    text = model.subtitle,
                    maxLines = 2,
                    style = TextStyle(
                        color = ColorProvider(Color(model.mutedColor)),
                        fontSize = 12.sp
                    )
                )
            }

            // With taken 2 and total 3 the ring is shown. With total 0, or a deprecated model,
            // only the text column appears and it takes the full width.
            if (!model.isDeprecated && model.total > 0) {
                Spacer(modifier = GlanceModifier.width(12.dp))
                // The 52f passed to the ring drawing matches the 52.dp image size. The content
                // description formats the same taken and total values into
                // R.string.today_progress, so screen readers hear the count that the ring draws.
                Image(
                    provider = ImageProvider(
                        TodayProgressWidgets.progressRingBitmap(
                            context,
                            model.taken,
                            model.total,
                            model.accentColor,
                            model.trackColor,
                            model.foregroundColor,
                            52f
                        )
                    ),
                    contentDescription = context.getString(R.string.today_progress, model.taken, model.total),
                    modifier = GlanceModifier.size(52.dp)
                )
            }
        }
    }
}
