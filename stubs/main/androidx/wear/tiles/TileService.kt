// Stand-in for androidx.wear.tiles.TileService (androidx.wear:tiles is not served to this build): only
// the members Pillbox calls. A watch's tile host binds the service and asks onTileRequest; here a
// run or test asks it directly. There is no tile host to notify, so requestUpdate does nothing.
package androidx.wear.tiles

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.google.common.util.concurrent.ListenableFuture

abstract class TileService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    abstract fun onTileRequest(requestParams: RequestBuilders.TileRequest): ListenableFuture<TileBuilders.Tile>

    fun interface TileUpdateRequester {
        fun requestUpdate(tileService: Class<out TileService>)
    }

    companion object {
        @JvmStatic
        fun getUpdater(context: Context): TileUpdateRequester = TileUpdateRequester { }
    }
}
