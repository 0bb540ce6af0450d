/*
 * Connects the watch UI to the phone over the Wearable Data Layer. Snapshots arrive as data items
 * on the snapshot path, first through the read in start and then through onDataChanged, and each
 * one that decodes is passed to onSnapshot. Commands go out as messages to every connected node.
 * start must run before any updates arrive, and stop removes the listener again.
 */
package com.brarovo.pillbox.wear

import android.content.Context
import android.util.Log
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataItemBuffer
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.NodeClient
import com.google.android.gms.wearable.Wearable
import kotlinx.coroutines.tasks.await

class WearPhoneClient(
    private val context: Context,
    private val store: WearSnapshotStore,
    private val onSnapshot: (WearDoseSnapshot) -> Unit,
) : DataClient.OnDataChangedListener {

    /**
     * Each Wearable client is created on first use rather than at construction.
     */
    private val dataClient: DataClient by lazy { Wearable.getDataClient(context) }
    private val messageClient: MessageClient by lazy { Wearable.getMessageClient(context) }
    private val nodeClient: NodeClient by lazy { Wearable.getNodeClient(context) }

    fun start() {
        dataClient.addListener(this)
        // Reads items that already exist, so a snapshot stored before this listener was added is
        // still delivered. The buffer is released in finally even if reading an item throws.
        dataClient.getDataItems().addOnSuccessListener { items: DataItemBuffer ->
            try {
                for (item in items) {
                    if (item.uri.path == WearPaths.SNAPSHOT) {
                        applyDataMap(DataMapItem.fromDataItem(item).dataMap.getByteArray(WearKeys.SNAPSHOT))
                    }
                }
            } finally {
                items.release()
            }
        }
    }

    fun stop() {
        dataClient.removeListener(this)
    }

    override fun onDataChanged(events: DataEventBuffer) {
        for (event in events) {
            if (event.type == DataEvent.TYPE_CHANGED &&
                event.dataItem.uri.path == WearPaths.SNAPSHOT
            ) {
                applyDataMap(
                    DataMapItem.fromDataItem(event.dataItem).dataMap.getByteArray(WearKeys.SNAPSHOT),
                )
            }
        }
        events.release()
    }

    private fun applyDataMap(bytes: ByteArray?) {
        // Drops missing bytes and any decode failure without a trace; only a snapshot that decodes
        // reaches onSnapshot.
        if (bytes == null) return
        runCatching { WearDoseSnapshotCodec.decode(bytes) }
            .getOrNull()
            ?.let(onSnapshot)
    }

    suspend fun persist(snapshot: WearDoseSnapshot) {
        store.save(snapshot)
    }

    suspend fun sendCommand(
        command: WearDoseCommand,
        medicineId: Int? = null,
        scheduledAtMillis: Long? = null,
        recordId: Int? = null,
        profileId: Int? = null,
    ): Boolean {
        val payload = WearDoseSnapshotCodec.encodeCommand(
            command = command,
            medicineId = medicineId,
            scheduledAtMillis = scheduledAtMillis,
            recordId = recordId,
            profileId = profileId,
        )
        // Returns true only when at least one node is connected and every send completes. Nodes
        // are sent to one at a time, and the first failure stops the rest and yields false.
        return try {
            val nodes = nodeClient.connectedNodes.await()
            if (nodes.isEmpty()) {
                Log.w(TAG, "No phone node")
                false
            } else {
                Log.d(TAG, "sendCommand ${command.raw} → ${nodes.size} node(s)")
                nodes.forEach { node ->
                    messageClient.sendMessage(node.id, WearPaths.COMMAND, payload).await()
                }
                true
            }
        } catch (error: Exception) {
            Log.w(TAG, "sendCommand failed", error)
            false
        }
    }

    /**
     * Discards sendCommand's result, so callers cannot tell whether the request reached a phone.
     */
    suspend fun requestSync() {
        sendCommand(WearDoseCommand.requestSync)
    }

    companion object {
        private const val TAG = "WearPhoneClient"
    }
}
