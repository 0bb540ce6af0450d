/*
 * Builds a Wear OS tile that shows today's dose progress from the stored watch snapshot. Each tile
 * request reads the snapshot store's current value and turns it into either a summary or a status
 * message. It lays that text out under a title, with an edge button that opens WearMainActivity.
 * The system refreshes the tile every fifteen minutes, and the companion's requestUpdate lets
 * other code ask for a fresh tile sooner.
 */
package com.brarovo.pillbox.wear

import android.content.ComponentName
import android.content.Context
import androidx.wear.protolayout.ActionBuilders
import androidx.wear.protolayout.TimelineBuilders
import androidx.wear.protolayout.material3.MaterialScope
import androidx.wear.protolayout.material3.primaryLayout
import androidx.wear.protolayout.material3.text
import androidx.wear.protolayout.material3.textEdgeButton
import androidx.wear.protolayout.modifiers.clickable
import androidx.wear.protolayout.types.layoutString
import androidx.wear.tiles.Material3TileService
import androidx.wear.tiles.RequestBuilders
import androidx.wear.tiles.TileBuilders
import androidx.wear.tiles.TileService
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

class WearTodayTileService : Material3TileService() {
    override suspend fun MaterialScope.tileResponse(
        requestParams: RequestBuilders.TileRequest,
    ): TileBuilders.Tile {
        // Only the first emitted value is taken, so the tile shows the stored snapshot as of this
        // request and does not keep collecting.
        val snapshot = runBlocking {
            WearSnapshotStore(this@WearTodayTileService).snapshots.first()
        }
        val summary = tileSummary(snapshot)
        return TileBuilders.Tile.Builder()
            .setFreshnessIntervalMillis(FRESHNESS_INTERVAL_MILLIS)
            .setTileTimeline(
                TimelineBuilders.Timeline.fromLayoutElement(
                    primaryLayout(
                        mainSlot = { text(summary.layoutString) },
                        titleSlot = { text(getString(R.string.tab_today).layoutString) },
                        bottomSlot = {
                            textEdgeButton(
                                onClick = clickable(ActionBuilders.launchAction(
                                    ComponentName(packageName, WearMainActivity::class.java.name),
                                )),
                            ) {
                                text(getString(R.string.wear_tile_open).layoutString)
                            }
                        },
                    ),
                ),
            )
            .build()
    }

    /**
     * The checks run in priority order: version gate, then no snapshot yet (updatedAtMillis of 0),
     * then an empty day. Otherwise, with taken 2, total 5 and a due dose "Aspirin" at "20:00", the
     * progress text is followed by a second line, "Aspirin · 20:00".
     */
    private fun tileSummary(snapshot: WearDoseSnapshot): String {
        // A blank minimum version turns the gate off. A missing versionName becomes an empty
        // string, which yields no numeric parts and compares as all zeros.
        if (
            snapshot.minimumSupportedVersion.isNotBlank() &&
            compareVersions(packageManager.getPackageInfo(packageName, 0).versionName.orEmpty(), snapshot.minimumSupportedVersion) < 0
        ) {
            return getString(R.string.wear_update_required)
        }
        if (snapshot.updatedAtMillis == 0L) return getString(R.string.wear_open_phone)
        if (snapshot.total == 0) return getString(R.string.today_empty_title)

        // List order decides which dose is shown. Doses with any other status are skipped, and if
        // none match, only the progress line appears.
        val nextDose = snapshot.doses.firstOrNull { dose ->
            dose.status == WearDoseStatus.due ||
                dose.status == WearDoseStatus.snoozed ||
                dose.status == WearDoseStatus.upcoming
        }
        return buildString {
            append(getString(R.string.today_progress, snapshot.taken, snapshot.total))
            if (nextDose != null) {
                append("\n")
                append(nextDose.medicineName)
                append(" · ")
                append(nextDose.timeLabel)
            }
        }
    }

    /**
     * Compares dot-separated numeric parts, padding the shorter list with zeros, so "2" equals
     * "2.0" and "1.10" beats "1.9". Segments that don't parse as integers are dropped, not treated
     * as zero.
     */
    private fun compareVersions(current: String, required: String): Int {
        val currentParts = current.split('.').mapNotNull { it.toIntOrNull() }
        val requiredParts = required.split('.').mapNotNull { it.toIntOrNull() }
        val length = maxOf(currentParts.size, requiredParts.size)
        for (index in 0 until length) {
            val currentPart = currentParts.getOrElse(index) { 0 }
            val requiredPart = requiredParts.getOrElse(index) { 0 }
            if (currentPart != requiredPart) return currentPart.compareTo(requiredPart)
        }
        return 0
    }

    companion object {
        /**
         * 15 × 60 × 1000 = 900,000 ms.
         */
        private const val FRESHNESS_INTERVAL_MILLIS = 15L * 60L * 1_000L

        fun requestUpdate(context: Context) {
            TileService.getUpdater(context).requestUpdate(WearTodayTileService::class.java)
        }
    }
}
