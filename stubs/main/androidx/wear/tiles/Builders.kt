// Stand-in for androidx.wear.tiles RequestBuilders / TileBuilders (not served to this build): the
// request and the tile as plain objects.
package androidx.wear.tiles

import androidx.wear.protolayout.TimelineBuilders

object RequestBuilders {
    class TileRequest
}

object TileBuilders {
    class Tile(val freshnessIntervalMillis: Long, val tileTimeline: TimelineBuilders.Timeline?) {
        class Builder {
            private var freshnessIntervalMillis = 0L
            private var timeline: TimelineBuilders.Timeline? = null
            fun setFreshnessIntervalMillis(millis: Long) = apply { freshnessIntervalMillis = millis }
            fun setTileTimeline(timeline: TimelineBuilders.Timeline) = apply { this.timeline = timeline }
            fun build() = Tile(freshnessIntervalMillis, timeline)
        }
    }
}
