package com.brarovo.pillbox.host

import android.content.Intent
import android.os.Looper
import android.support.wearable.complications.ComplicationData as WireComplicationData
import android.support.wearable.complications.IComplicationManager
import android.support.wearable.complications.IComplicationProvider
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.wear.tiles.RequestBuilders
import androidx.wear.watchface.complications.data.ComplicationText
import androidx.wear.watchface.complications.data.ComplicationType
import androidx.wear.watchface.complications.data.LongTextComplicationData
import androidx.wear.watchface.complications.data.RangedValueComplicationData
import androidx.wear.watchface.complications.data.ShortTextComplicationData
import androidx.wear.watchface.complications.data.toApiComplicationData
import androidx.wear.watchface.complications.datasource.ComplicationDataSourceService
import com.brarovo.pillbox.R
import com.brarovo.pillbox.domain.Medicine
import com.brarovo.pillbox.wear.WearDoseSnapshot
import com.brarovo.pillbox.wear.WearMainActivity
import com.brarovo.pillbox.wear.WearSnapshotStore
import com.brarovo.pillbox.wear.WearTodayComplicationService
import com.brarovo.pillbox.wear.WearTodayTileService
import java.io.File
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the watch app (WearMainActivity) with the phone side (PillboxApp) in the same process,
 * joined by the in-process Data Layer stand-in; saves a PNG of the watch screen and prints its
 * texts, then asks the tile and the complication for their content as a watch's system does.
 * System properties: pillbox.sample=false starts with no medicine on the phone (by default one
 * sample medicine is added there first); pillbox.screenshot=<file> sets the PNG path.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w227dp-h227dp-round-watch-xhdpi")
class StartWatch {
    @get:Rule val compose = createEmptyComposeRule()
    private val app get() = AppStart.app

    @Test fun start() {
        AppStart.freshInstall()
        runBlocking {
            WearSnapshotStore(app).save(WearDoseSnapshot.empty)
            if (System.getProperty("pillbox.sample") != "false") {
                AppStart.repository.ensureDefaultProfile()
                AppStart.repository.saveMedicine(
                    Medicine(name = "Aspirin", dosage = "100 mg", intakeTimesMinutes = listOf(480, 1200), scheduleStartDateMillis = 0L),
                )
            }
        }
        ActivityScenario.launch<WearMainActivity>(Intent(app, WearMainActivity::class.java))
        val empty = app.getString(R.string.today_empty_title)
        compose.waitUntil(15_000) { AppStart.texts(compose).any { it == empty || " · " in it } }

        val png = File(System.getProperty("pillbox.screenshot") ?: "target/pillbox-watch.png")
        AppStart.savePng(compose, png)
        println("Screenshot: ${png.absolutePath}")
        println("Texts on the watch screen:")
        AppStart.texts(compose).forEach { println("  $it") }

        // The tile host sends a tile request and renders the returned layout.
        val tile = Robolectric.setupService(WearTodayTileService::class.java).onTileRequest(RequestBuilders.TileRequest()).get()
        println("Tile:")
        tile.tileTimeline?.layout?.texts()?.forEach { println("  $it") }

        // The watch face binds the data source and asks it for an update of each complication type.
        val binder = Robolectric.setupService(WearTodayComplicationService::class.java)
            .onBind(Intent(ComplicationDataSourceService.ACTION_COMPLICATION_UPDATE_REQUEST))
        val provider = IComplicationProvider.Stub.asInterface(binder)
        println("Complications:")
        listOf(ComplicationType.SHORT_TEXT, ComplicationType.LONG_TEXT, ComplicationType.RANGED_VALUE).forEachIndexed { id, type ->
            var received: WireComplicationData? = null
            provider.onUpdate(id, type.toWireComplicationType(), object : IComplicationManager.Stub() {
                override fun updateComplicationData(complicationId: Int, data: WireComplicationData?) { received = data }
            })
            shadowOf(Looper.getMainLooper()).idle()
            println("  $type: ${describe(received?.toApiComplicationData())}")
        }
    }

    private fun ComplicationText.text() = getTextAt(app.resources, Instant.now()).toString()

    private fun describe(data: Any?): String = when (data) {
        is ShortTextComplicationData -> "text=${data.text.text()} title=${data.title?.text()}"
        is LongTextComplicationData -> "text=${data.text.text()} title=${data.title?.text()}"
        is RangedValueComplicationData -> "value=${data.value} in ${data.min}..${data.max} text=${data.text?.text()}"
        else -> data.toString()
    }
}
