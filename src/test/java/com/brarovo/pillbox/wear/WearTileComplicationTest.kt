/*
 * Checks the watch's tile and complication output for a stored snapshot in which one of two doses
 * is taken. The snapshot is saved through WearSnapshotStore first, and then the tile service and
 * the complication service read it. The tile answers through a future and the complication through
 * a listener callback. The expected strings show the next dose as the one not yet taken: Aspirin
 * at 14:00.
 */
package com.brarovo.pillbox.wear

import androidx.test.core.app.ApplicationProvider
import androidx.wear.tiles.RequestBuilders
import androidx.wear.watchface.complications.data.ComplicationData
import androidx.wear.watchface.complications.data.ComplicationType
import androidx.wear.watchface.complications.data.LongTextComplicationData
import androidx.wear.watchface.complications.data.RangedValueComplicationData
import androidx.wear.watchface.complications.data.ShortTextComplicationData
import androidx.wear.watchface.complications.datasource.ComplicationDataSourceService
import androidx.wear.watchface.complications.datasource.ComplicationRequest
import android.content.Context
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WearTileComplicationTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Only the name, time and status vary between doses. name.take(1) passes the first character
     * of the name, for example "V" for Vitamin D.
     */
    private fun dose(name: String, time: String, status: WearDoseStatus) =
        WearDoseItem(1, name, "", "tablet", name.take(1), "sage", 1L, status, 0, time)

    @Test
    fun tileAndComplicationShowTakenOfTotalAndNextDose() {
        runBlocking {
            WearSnapshotStore(context).save(
                WearDoseSnapshot.empty.copy(
                    updatedAtMillis = 1L, taken = 1, total = 2,
                    doses = listOf(dose("Vitamin D", "08:00", WearDoseStatus.taken), dose("Aspirin", "14:00", WearDoseStatus.upcoming)),
                ),
            )
        }
        // get() waits for the tile that the future delivers before its layout is read.
        val tile = Robolectric.setupService(WearTodayTileService::class.java).onTileRequest(RequestBuilders.TileRequest()).get()
        // The texts come from the layout depth first: the title, then the main text joining the
        // count and the next dose with a newline, then the label of the bottom button.
        assertEquals(listOf("Today", "1 of 2 taken\nAspirin · 14:00", "Open"), tile.tileTimeline!!.layout.texts())

        val service = Robolectric.setupService(WearTodayComplicationService::class.java)
        // data is set inside the listener, so the !! at the end requires the service to call back
        // before onComplicationRequest returns.
        fun request(type: ComplicationType): ComplicationData {
            var data: ComplicationData? = null
            service.onComplicationRequest(
                ComplicationRequest(1, type, false),
                object : ComplicationDataSourceService.ComplicationRequestListener {
                    override fun onComplicationData(complicationData: ComplicationData?) { data = complicationData }
                },
            )
            return data!!
        }
        fun ShortTextComplicationData.texts() = listOf(text, title!!).map { it.getTextAt(context.resources, Instant.now()).toString() }
        // The short text carries the time of the next dose as its text and the medicine's name as
        // its title.
        assertEquals(listOf("14:00", "Aspirin"), (request(ComplicationType.SHORT_TEXT) as ShortTextComplicationData).texts())
        val longText = request(ComplicationType.LONG_TEXT) as LongTextComplicationData
        assertEquals("Aspirin · 14:00", longText.text.getTextAt(context.resources, Instant.now()).toString())
        val ranged = request(ComplicationType.RANGED_VALUE) as RangedValueComplicationData
        // The ranged value uses taken as its value and the total as its maximum, and its text
        // shows them as taken/total.
        assertEquals(listOf(1f, 2f), listOf(ranged.value, ranged.max))
        assertEquals("1/2", ranged.text!!.getTextAt(context.resources, Instant.now()).toString())
    }
}
