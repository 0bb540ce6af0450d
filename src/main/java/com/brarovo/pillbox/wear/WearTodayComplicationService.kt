/*
 * Gives watch-face complications today's dose status. Each request blocks until it reads the
 * current stored snapshot, then builds short-text, long-text or ranged-value data; any other type
 * gets null. The text cases are checked in a fixed order: app version below the snapshot's
 * minimum, no snapshot yet (updatedAtMillis of zero), no doses today, the next pending dose, and
 * finally a progress line. WearSnapshotStore.save calls requestUpdate after each write, so watch
 * faces request fresh data.
 */
package com.brarovo.pillbox.wear

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.wear.watchface.complications.data.ComplicationData
import androidx.wear.watchface.complications.data.ComplicationType
import androidx.wear.watchface.complications.data.LongTextComplicationData
import androidx.wear.watchface.complications.data.PlainComplicationText
import androidx.wear.watchface.complications.data.RangedValueComplicationData
import androidx.wear.watchface.complications.data.ShortTextComplicationData
import androidx.wear.watchface.complications.datasource.ComplicationDataSourceService
import androidx.wear.watchface.complications.datasource.ComplicationDataSourceUpdateRequester
import androidx.wear.watchface.complications.datasource.ComplicationRequest
import kotlin.math.max
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

class WearTodayComplicationService : ComplicationDataSourceService() {
    override fun onComplicationRequest(
        request: ComplicationRequest,
        listener: ComplicationRequestListener,
    ) {
        // The callback runs without a coroutine scope, so runBlocking waits for the DataStore.
        // first() takes one emission and stops collecting.
        val snapshot = runBlocking {
            WearSnapshotStore(this@WearTodayComplicationService).snapshots.first()
        }
        listener.onComplicationData(complicationData(request.complicationType, snapshot))
    }

    /**
     * Editors get a fixed one-dose sample, so the preview looks filled even before any snapshot is
     * stored.
     */
    override fun getPreviewData(type: ComplicationType): ComplicationData? =
        complicationData(
            type = type,
            snapshot = WearDoseSnapshot(
                1L,
                true,
                1,
                10,
                1,
                3,
                listOf(WearProfileItem(id = 1, name = WearProfileItem.DEFAULT_STORED_NAME)),
                listOf(
                    WearDoseItem(
                        1,
                        "Aspirin",
                        "",
                        "tablet",
                        "",
                        "sage",
                        1L,
                        WearDoseStatus.upcoming,
                        0,
                        "14:00",
                    ),
                ),
            ),
        )

    private fun complicationData(
        type: ComplicationType,
        snapshot: WearDoseSnapshot,
    ): ComplicationData? = when (type) {
        ComplicationType.SHORT_TEXT -> shortText(snapshot)
        ComplicationType.LONG_TEXT -> longText(snapshot)
        ComplicationType.RANGED_VALUE -> rangedValue(snapshot)
        else -> null
    }

    private fun shortText(snapshot: WearDoseSnapshot): ComplicationData {
        val next = nextDose(snapshot)
        // The version check comes first, so an outdated app shows "!" even when dose data exists.
        // After that, "..." means nothing has been received yet.
        val textValue = when {
            snapshot.minimumSupportedVersion.isNotBlank() &&
                compareVersions(packageManager.getPackageInfo(packageName, 0).versionName.orEmpty(), snapshot.minimumSupportedVersion) < 0 -> "!"
            snapshot.updatedAtMillis == 0L -> "..."
            snapshot.total == 0 -> getString(R.string.today_empty_title)
            next != null -> next.timeLabel
            else -> progress(snapshot)
        }
        // The second builder argument is the content description, so screen readers always hear
        // the progress line. The title is set only when a pending dose exists.
        return ShortTextComplicationData.Builder(
            PlainComplicationText.Builder(textValue).build(),
            PlainComplicationText.Builder(progress(snapshot)).build(),
        )
            .setTitle(next?.medicineName?.let { PlainComplicationText.Builder(it).build() })
            .setTapAction(openAppPendingIntent())
            .build()
    }

    private fun longText(snapshot: WearDoseSnapshot): ComplicationData {
        val next = nextDose(snapshot)
        val text = when {
            snapshot.minimumSupportedVersion.isNotBlank() &&
                compareVersions(packageManager.getPackageInfo(packageName, 0).versionName.orEmpty(), snapshot.minimumSupportedVersion) < 0 ->
                getString(R.string.wear_update_required)
            snapshot.updatedAtMillis == 0L -> getString(R.string.wear_open_phone)
            snapshot.total == 0 -> getString(R.string.today_empty_title)
            // With the preview sample this yields "Aspirin · 14:00".
            next != null -> next.medicineName + " · " + next.timeLabel
            else -> progress(snapshot)
        }
        return LongTextComplicationData.Builder(
            PlainComplicationText.Builder(text).build(),
            PlainComplicationText.Builder(progress(snapshot)).build(),
        )
            .setTitle(PlainComplicationText.Builder(getString(R.string.tab_today)).build())
            .setTapAction(openAppPendingIntent())
            .build()
    }

    private fun rangedValue(snapshot: WearDoseSnapshot): ComplicationData =
        RangedValueComplicationData.Builder(
            value = snapshot.taken.toFloat(),
            min = 0f,
            max = max(snapshot.total, 1).toFloat(),
            contentDescription = PlainComplicationText.Builder(progress(snapshot)).build(),
        )
            .setText(PlainComplicationText.Builder("${snapshot.taken}/${snapshot.total}").build())
            .setTapAction(openAppPendingIntent())
            .build()

    /**
     * Goes by list order: the first dose that is due, snoozed or upcoming counts as next. Doses
     * with any other status are skipped.
     */
    private fun nextDose(snapshot: WearDoseSnapshot): WearDoseItem? =
        snapshot.doses.firstOrNull { dose ->
            dose.status == WearDoseStatus.due ||
                dose.status == WearDoseStatus.snoozed ||
                dose.status == WearDoseStatus.upcoming
        }

    /**
     * Zero doses show the empty-day title, not "0 of 0" progress.
     */
    private fun progress(snapshot: WearDoseSnapshot): String =
        if (snapshot.total == 0) {
            getString(R.string.today_empty_title)
        } else {
            getString(R.string.today_progress, snapshot.taken, snapshot.total)
        }

    private fun openAppPendingIntent(): PendingIntent {
        val intent = Intent(this, WearMainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 0 with FLAG_UPDATE_CURRENT gives every complication type the same
        // PendingIntent. FLAG_IMMUTABLE stops other apps from changing the intent.
        return PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    // Compares numeric version parts in order; missing parts count as zero.
    private fun compareVersions(current: String, required: String): Int {
        // Parts that are not numbers are dropped, so "1.2-beta" becomes [1] and is compared like
        // "1".
        val currentParts = current.split('.').mapNotNull { it.toIntOrNull() }
        val requiredParts = required.split('.').mapNotNull { it.toIntOrNull() }
        val max = max(currentParts.size, requiredParts.size)
        for (index in 0 until max) {
            val currentPart = currentParts.getOrElse(index) { 0 }
            val requiredPart = requiredParts.getOrElse(index) { 0 }
            // The first part that differs decides. For example, "1.2" against "1.2.1" compares 0
            // with 1 at index 2 and returns a negative number.
            if (currentPart != requiredPart) return currentPart.compareTo(requiredPart)
        }
        return 0
    }

    companion object {
        fun requestUpdate(context: Context) {
            // requestUpdateAll makes the system ask again for every active complication served by
            // this service.
            ComplicationDataSourceUpdateRequester.create(
                context = context,
                complicationDataSourceComponent = ComponentName(
                    context,
                    WearTodayComplicationService::class.java,
                ),
            ).requestUpdateAll()
        }
    }
}
