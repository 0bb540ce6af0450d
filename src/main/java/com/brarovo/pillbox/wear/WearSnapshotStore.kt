/*
 * Stores one WearDoseSnapshot as a JSON string in a preferences DataStore and exposes it as a
 * flow. A missing or unreadable value is read back as the empty snapshot. Each save writes the
 * value first and then asks the tile and the complication to refresh.
 */
package com.brarovo.pillbox.wear

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal val Context.wearStore by preferencesDataStore(name = "wear_snapshot")

class WearSnapshotStore(
    private val context: Context,
) {
    private val key = stringPreferencesKey("snapshot_json")

    val snapshots: Flow<WearDoseSnapshot> = context.wearStore.data.map { prefs ->
        val raw = prefs[key]
        if (raw == null) {
            WearDoseSnapshot.empty
        } else {
            // Any decode failure becomes the empty snapshot, so one bad stored value never breaks
            // collectors of the flow.
            runCatching { WearDoseSnapshotCodec.decode(raw.toByteArray(Charsets.UTF_8)) }
                .getOrElse { WearDoseSnapshot.empty }
        }
    }

    suspend fun save(snapshot: WearDoseSnapshot) {
        val raw = WearDoseSnapshotCodec.toJson(snapshot).toString()
        context.wearStore.edit { prefs -> prefs[key] = raw }
        // The refresh requests come after the edit has finished, so the tile and the complication
        // read the new value.
        WearTodayTileService.requestUpdate(context)
        WearTodayComplicationService.requestUpdate(context)
    }
}
