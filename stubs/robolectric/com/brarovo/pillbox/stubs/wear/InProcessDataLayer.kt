// Stand-in for the Wearable Data Layer host (Google Play services), which cannot run here: data items
// and messages travel inside this one process. A put data item is kept and, when its bytes changed,
// handed to every added OnDataChangedListener on the main thread. A message is delivered, on a worker
// thread as the real host does, to the WearableListenerService whose manifest filter
// (com.google.android.gms.wearable.MESSAGE_RECEIVED, wear://<node><path>) matches it. The one
// connected node is the phone ("phone"), which both sides live in here. Each run (each Robolectric test,
// with its own application) starts with an empty Data Layer; clients of an earlier run reach nothing.
package com.brarovo.pillbox.stubs.wear

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.android.gms.common.api.GoogleApi
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.Asset
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataItem
import com.google.android.gms.wearable.DataItemAsset
import com.google.android.gms.wearable.DataItemBuffer
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.NodeClient
import com.google.android.gms.wearable.PutDataRequest
import com.google.android.gms.wearable.WearableListenerService
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

object InProcessDataLayer {
    const val PHONE_NODE_ID = "phone"

    private val items = LinkedHashMap<String, StandInDataItem>()
    private val dataListeners = CopyOnWriteArrayList<DataClient.OnDataChangedListener>()
    private val services = HashMap<String, WearableListenerService>()
    private val worker = Executors.newSingleThreadExecutor { Thread(it, "WearableListenerService").apply { isDaemon = true } }
    private val requestIds = AtomicInteger()
    private val main by lazy { Handler(Looper.getMainLooper()) }

    /** The application of the current run; each Robolectric test starts a new one, and with it an empty Data Layer. */
    private var owner: Context? = null

    /** Whether [context] belongs to the current run; a client of an earlier run (a finished test) reaches nothing. */
    private fun current(context: Context): Boolean = synchronized(this) {
        val app = context.applicationContext
        if (owner == null || (owner !== app && app === RuntimeEnvironment.getApplication())) {
            owner = app
            synchronized(items) { items.clear() }
            dataListeners.clear()
            synchronized(services) { services.clear() }
        }
        owner === app
    }

    private fun unsupported(): Nothing = throw UnsupportedOperationException("not carried by the in-process Data Layer stand-in")

    class Data(private val context: Context) : DataClient(context, GoogleApi.Settings.DEFAULT_SETTINGS) {
        override fun addListener(listener: OnDataChangedListener): Task<Void> {
            if (current(context)) dataListeners += listener
            return Tasks.forResult(null)
        }

        override fun removeListener(listener: OnDataChangedListener): Task<Boolean> = Tasks.forResult(dataListeners.remove(listener))

        override fun putDataItem(request: PutDataRequest): Task<DataItem> {
            // Only the request's uri and bytes are kept, so assets put with it are dropped and
            // getAssets answers an empty map, where the real Data Layer stores them with the item.
            val item = StandInDataItem(request.uri, request.data ?: ByteArray(0))
            if (!current(context)) return Tasks.forResult(item)
            val changed = synchronized(items) {
                // Items are keyed by the uri's path alone, so the same path from any node replaces
                // the last item; the real Data Layer keeps items of different source nodes apart
                // by full uri.
                val old = items.put(item.uri.path.orEmpty(), item)
                old == null || !old.getData().contentEquals(item.getData())
            }
            if (changed) {
                main.post { dataListeners.forEach { it.onDataChanged(StandInBuffers.events(listOf(StandInDataEvent(item)))) } }
            }
            return Tasks.forResult(item)
        }

        override fun getDataItems(): Task<DataItemBuffer> =
            if (!current(context)) Tasks.forResult(StandInBuffers.items(emptyList())) else Tasks.forResult(StandInBuffers.items(synchronized(items) { items.values.toList() }))

        override fun getDataItem(uri: Uri): Task<DataItem> = Tasks.forResult(synchronized(items) { items[uri.path.orEmpty()] })
        // These overloads throw UnsupportedOperationException here for every argument, where the
        // real client serves them.
        override fun addListener(listener: OnDataChangedListener, uri: Uri, filterType: Int): Task<Void> = unsupported()
        override fun deleteDataItems(uri: Uri): Task<Int> = unsupported()
        override fun deleteDataItems(uri: Uri, filterType: Int): Task<Int> = unsupported()
        override fun getDataItems(uri: Uri): Task<DataItemBuffer> = unsupported()
        override fun getDataItems(uri: Uri, filterType: Int): Task<DataItemBuffer> = unsupported()
        override fun getFdForAsset(asset: Asset): Task<GetFdForAssetResponse> = unsupported()
        override fun getFdForAsset(asset: DataItemAsset): Task<GetFdForAssetResponse> = unsupported()
    }

    class Messages(private val context: Context) : MessageClient(context, GoogleApi.Settings.DEFAULT_SETTINGS) {
        override fun sendMessage(nodeId: String, path: String, data: ByteArray?): Task<Int> {
            val requestId = requestIds.incrementAndGet()
            if (!current(context)) return Tasks.forResult(requestId)
            val intent = Intent(ACTION_MESSAGE_RECEIVED, Uri.parse("wear://$nodeId$path")).setPackage(context.packageName)
            val targets = context.packageManager.queryIntentServices(intent, 0).map { info ->
                synchronized(services) {
                    services.getOrPut(info.serviceInfo.name) {
                        @Suppress("UNCHECKED_CAST")
                        val type = Class.forName(info.serviceInfo.name) as Class<out Service>
                        Robolectric.buildService(type).create().get() as WearableListenerService
                    }
                }
            }
            val event = StandInMessageEvent(requestId, path, PHONE_NODE_ID, data ?: ByteArray(0))
            targets.forEach { service -> worker.execute { service.onMessageReceived(event) } }
            return Tasks.forResult(requestId)
        }

        override fun addListener(listener: OnMessageReceivedListener): Task<Void> = unsupported()
        override fun addListener(listener: OnMessageReceivedListener, uri: Uri, filterType: Int): Task<Void> = unsupported()
        override fun addRpcService(service: RpcService, path: String): Task<Void> = unsupported()
        override fun addRpcService(service: RpcService, path: String, nodeId: String): Task<Void> = unsupported()
        override fun removeListener(listener: OnMessageReceivedListener): Task<Boolean> = unsupported()
        override fun removeRpcService(service: RpcService): Task<Boolean> = unsupported()
        override fun sendRequest(nodeId: String, path: String, data: ByteArray?): Task<ByteArray> = unsupported()
    }

    class Nodes(context: Context) : NodeClient(context, GoogleApi.Settings.DEFAULT_SETTINGS) {
        /**
         * The local phone node is listed as connected; the real NodeClient leaves the local node
         * out of getConnectedNodes.
         */
        override fun getConnectedNodes(): Task<List<Node>> = Tasks.forResult(listOf(StandInNode(PHONE_NODE_ID, "Phone")))
        override fun getLocalNode(): Task<Node> = Tasks.forResult(StandInNode(PHONE_NODE_ID, "Phone"))
        override fun getCompanionPackageForNode(nodeId: String): Task<String> = unsupported()
        override fun getNodeId(address: String): Task<String> = unsupported()
    }

    class StandInDataItem(private val itemUri: Uri, private var bytes: ByteArray) : DataItem {
        override fun getUri(): Uri = itemUri
        override fun getData(): ByteArray = bytes
        override fun setData(data: ByteArray?): DataItem = apply { bytes = data ?: ByteArray(0) }
        override fun getAssets(): Map<String, DataItemAsset> = emptyMap()
        /**
         * Freezing gives back this same object, not a frozen copy as the real one does, so a later
         * setData still changes the item stored in the map.
         */
        override fun freeze(): DataItem = this
        override fun isDataValid(): Boolean = true
    }

    class StandInDataEvent(private val item: DataItem) : DataEvent {
        override fun getType(): Int = DataEvent.TYPE_CHANGED
        override fun getDataItem(): DataItem = item
        override fun freeze(): DataEvent = this
        override fun isDataValid(): Boolean = true
    }

    private class StandInMessageEvent(
        private val requestId: Int,
        private val messagePath: String,
        private val sourceNodeId: String,
        private val payload: ByteArray,
    ) : MessageEvent {
        override fun getRequestId(): Int = requestId
        override fun getPath(): String = messagePath
        override fun getSourceNodeId(): String = sourceNodeId
        override fun getData(): ByteArray = payload
    }

    private class StandInNode(private val nodeId: String, private val name: String) : Node {
        override fun getId(): String = nodeId
        override fun getDisplayName(): String = name
        override fun isNearby(): Boolean = true
    }
}
