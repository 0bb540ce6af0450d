/*
 * Starts the app's background services once per process: analytics bootstrap, two notification
 * channels, the watch data bridge and snapshot publisher, then a widget refresh. Widgets reload
 * once right away and again on every data change signal, from a scope that lives as long as the
 * process.
 */
package com.brarovo.pillbox

import android.app.NotificationChannel
import android.app.NotificationManager
import com.brarovo.pillbox.analytics.AnalyticsService
import com.brarovo.pillbox.data.DataChangeSignal
import com.brarovo.pillbox.wear.WearDataLayerBridge
import com.brarovo.pillbox.wear.WearSnapshotPublisher
import com.brarovo.pillbox.widgets.TodayProgressWidgets
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@HiltAndroidApp
class PillboxApp : Hilt_PillboxApp() {
    @Inject lateinit var wearBridge: WearDataLayerBridge

    @Inject lateinit var wearPublisher: WearSnapshotPublisher

    @Inject lateinit var dataChange: DataChangeSignal

    @Inject lateinit var analytics: AnalyticsService

    /**
     * SupervisorJob keeps one failed child from cancelling the scope; nothing here cancels it.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onCreate() {
        // Hilt fills the injected fields here, so this must run before any of them is used.
        super.onCreate()
        analytics.bootstrap()
        createNotificationChannel()
        wearBridge.start()
        wearPublisher.start()
        appScope.launch {
            // Collect suspends for as long as the flow runs, so it sits in its own coroutine
            // instead of blocking onCreate.
            dataChange.changes.collect {
                TodayProgressWidgets.reload(this@PillboxApp)
            }
        }
        TodayProgressWidgets.reload(this)
    }

    private fun createNotificationChannel() {
        val manager = getSystemService(NotificationManager::class.java)!!
        val channel =
            NotificationChannel(
                DOSE_CHANNEL_ID,
                getString(R.string.notification_channel_doses),
                NotificationManager.IMPORTANCE_HIGH,
            )
        manager.createNotificationChannel(channel)
        val liveChannel =
            NotificationChannel(
                LIVE_ACTIVITY_CHANNEL_ID,
                getString(R.string.notification_channel_live_activity),
                NotificationManager.IMPORTANCE_LOW,
            )
        manager.createNotificationChannel(liveChannel)
    }

    companion object {
        /**
         * Changing a channel id creates a new channel and drops the user's settings for the old
         * one.
         */
        const val DOSE_CHANNEL_ID = "dose_reminders"
        const val LIVE_ACTIVITY_CHANNEL_ID = "dose_live_activity"
    }
}
