/*
 * Publishes the phone's dose snapshot to paired Wear devices through the Wearable Data Layer,
 * storing it as encoded bytes under a fixed data path. Every entry point first checks Play
 * Services availability: start only logs a warning when it is missing, and pushSnapshot returns
 * without sending. The data client is created lazily on the first push that passes this check.
 */
package com.brarovo.pillbox.wear

import android.content.Context
import android.util.Log
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.tasks.await

@Singleton
class WearDataLayerBridge @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * Lazy, so Wearable.getDataClient runs only when a push actually passes the availability
     * check.
     */
    private val dataClient by lazy { Wearable.getDataClient(context) }
    fun start() {
        if (!canUseWearable()) {
            Log.w(TAG, "Wear Data Layer unavailable (Play Services)")
        }
    }

    /**
     * Failures from putDataItem are caught and logged, not rethrown, so callers never see a send
     * error.
     */
    suspend fun pushSnapshot(snapshot: WearDoseSnapshot) {
        if (!canUseWearable()) return
        // setUrgent asks the Data Layer to sync the item right away rather than batching it.
        val request = PutDataMapRequest.create(WearPaths.SNAPSHOT).apply {
            dataMap.putByteArray(WearKeys.SNAPSHOT, WearDoseSnapshotCodec.encode(snapshot))
            dataMap.putLong("updatedAtMillis", snapshot.updatedAtMillis)
        }.asPutDataRequest().setUrgent()
        try {
            dataClient.putDataItem(request).await()
            Log.d(
                TAG,
                "putDataItem ok updatedAt=${snapshot.updatedAtMillis} doses=${snapshot.doses.size}",
            )
        } catch (e: Exception) {
            Log.w(TAG, "putDataItem failed (pair phone+Wear in Device Manager?)", e)
        }
    }

    /**
     * The raw Play Services status code is passed to WearableEligibility, which decides whether it
     * counts as usable.
     */
    private fun canUseWearable(): Boolean {
        val availability = GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(context)
        return WearableEligibility.isAvailable(availability)
    }

    companion object {
        private const val TAG = "WearDataLayer"
    }
}
