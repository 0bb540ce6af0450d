/*
 * Rebuilds a snapshot with WearSnapshotBuilder and hands it to WearDataLayerBridge each time
 * DataChangeSignal emits. start() launches two coroutines on a shared IO scope: one collects
 * change events, and one publishes right away. Each change goes through publishIfNeeded, which
 * debounces before calling publishNow. Publish failures are logged rather than thrown, so the
 * collector keeps running.
 */
package com.brarovo.pillbox.wear

import android.util.Log
import com.brarovo.pillbox.data.DataChangeSignal
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Singleton
class WearSnapshotPublisher @Inject constructor(
    private val dataChange: DataChangeSignal,
    private val builder: WearSnapshotBuilder,
    private val bridge: WearDataLayerBridge
) {
    private var publishJob: Job? = null
    private var started = false
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun start() {
        // Later calls return here, so a second collector is never launched and the initial publish
        // is not repeated.
        if (started) return
        started = true
        scope.launch {
            dataChange.changes.collect {
                publishIfNeeded()
            }
        }
        scope.launch {
            publishNow()
        }
    }

    fun publishIfNeeded() {
        // Debounce bursts of changes: a newer request cancels the pending one.
        publishJob?.cancel()
        publishJob = scope.launch {
            // Each newer call cancels this wait and starts it again. For example, changes at 0,
            // 100 and 200 ms lead to a single publish at about 450 ms.
            delay(250L)
            publishNow()
        }
    }

    suspend fun publishNow() {
        try {
            bridge.pushSnapshot(builder.build())
        } catch (e: Exception) {
            Log.w(TAG, "Wear snapshot publish failed", e)
        }
    }

    companion object {
        private const val TAG = "WearSnapshot"
    }
}
