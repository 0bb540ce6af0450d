// Stand-in for androidx.wear.tiles.Material3TileService (not served to this build): answers a tile
// request by running tileResponse in a MaterialScope on the main thread.
package androidx.wear.tiles

import androidx.wear.protolayout.material3.MaterialScope
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.guava.future

abstract class Material3TileService : TileService() {
    private val serviceScope = CoroutineScope(Dispatchers.Main.immediate)

    abstract suspend fun MaterialScope.tileResponse(requestParams: RequestBuilders.TileRequest): TileBuilders.Tile

    final override fun onTileRequest(requestParams: RequestBuilders.TileRequest): ListenableFuture<TileBuilders.Tile> =
        serviceScope.future(start = CoroutineStart.UNDISPATCHED) { MaterialScope(this@Material3TileService).tileResponse(requestParams) }
}
