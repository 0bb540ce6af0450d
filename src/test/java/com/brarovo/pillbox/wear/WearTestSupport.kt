package com.brarovo.pillbox.wear

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.datastore.preferences.core.edit
import com.brarovo.pillbox.PillboxApp
import com.brarovo.pillbox.data.prefs.dataStore
import com.brarovo.pillbox.domain.DoseSchedule
import com.brarovo.pillbox.domain.Medicine
import com.brarovo.pillbox.widgets.TodayProgressWidgetEntryPoint
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable
import dagger.hilt.android.EntryPointAccessors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** The phone side of one Robolectric process, as the watch tests see it. */
internal class PhoneSide {
    val app: PillboxApp = ApplicationProvider.getApplicationContext()
    private val entry = EntryPointAccessors.fromApplication(app, TodayProgressWidgetEntryPoint::class.java)
    val repository = entry.repository()
    val prefs = entry.prefs()

    init {
        // Both preference stores outlive one test's application in this JVM, so each test starts
        // from a fresh install: no phone preferences and an empty watch cache.
        runBlocking {
            app.dataStore.edit { it.clear() }
            WearSnapshotStore(app).save(WearDoseSnapshot.empty)
        }
    }

    /** Today at 23:59, the one intake time of [addMedicine]'s medicine. */
    val eveningMillis = DoseSchedule.startOfDay(System.currentTimeMillis()) + TimeUnit.MINUTES.toMillis(1439)

    fun addMedicine(name: String = "Aspirin"): Medicine = runBlocking {
        repository.ensureDefaultProfile()
        repository.saveMedicine(
            Medicine(
                name = name,
                dosage = "100 mg",
                intakeTimesMinutes = listOf(1439),
                scheduleStartDateMillis = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2),
            ),
        )
    }

    /** The snapshot item the phone last put on the Data Layer, decoded. */
    fun published(): WearDoseSnapshot? =
        Wearable.getDataClient(app).dataItems.result.firstOrNull { it.uri.path == WearPaths.SNAPSHOT }
            ?.let { WearDoseSnapshotCodec.decode(DataMapItem.fromDataItem(it).dataMap.getByteArray(WearKeys.SNAPSHOT)!!) }

    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}

internal fun message(data: ByteArray) = object : MessageEvent {
    override fun getRequestId() = 1
    override fun getPath() = WearPaths.COMMAND
    override fun getSourceNodeId() = "watch"
    override fun getData() = data
}
