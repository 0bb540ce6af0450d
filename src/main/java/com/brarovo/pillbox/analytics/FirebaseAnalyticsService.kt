/*
 * Sends analytics events and user properties to Firebase Analytics once bootstrap() has set up the
 * Firebase app and obtained the analytics instance. Until then, or if setup fails, log and
 * setUserProperty do nothing. After setup, a background IO coroutine copies the current stored
 * preferences into user properties. recordError only writes to Logcat.
 */
package com.brarovo.pillbox.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.brarovo.pillbox.data.prefs.AppPreferencesStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@Singleton
class FirebaseAnalyticsService @Inject constructor(
    @ApplicationContext private val context: Context,
    private val prefs: AppPreferencesStore,
) : AnalyticsService {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Stays null until bootstrap succeeds. It is volatile so that callers on other threads and the
     * IO coroutine see the instance bootstrap wrote.
     */
    @Volatile private var analytics: FirebaseAnalytics? = null
    @Volatile private var didBootstrap = false

    override fun bootstrap() {
        if (didBootstrap) return
        // Set before the attempt, so a repeated call returns at once even if the setup below was
        // skipped or threw.
        didBootstrap = true

        try {
            if (FirebaseApp.getApps(context).isEmpty()) {
                val initialized = FirebaseApp.initializeApp(context)
                // A null result means no Firebase app could be created, so analytics stays null
                // and later calls are ignored.
                if (initialized == null) return
            }
            analytics = FirebaseAnalytics.getInstance(context)

            scope.launch {
                syncPreferenceProperties()
            }
        } catch (e: Exception) {
            Log.w(TAG, "Analytics bootstrap skipped", e)
        }
    }

    override fun log(event: AnalyticsEvent) {
        val analytics = this.analytics ?: return
        val params = event.parameters
        // An empty parameter map is sent as a null bundle rather than as an empty one.
        analytics.logEvent(event.name, if (params.isEmpty()) null else params.toBundle())
    }

    override fun setUserProperty(property: AnalyticsUserProperty, value: String?) {
        analytics?.setUserProperty(property.raw, value)
    }

    override fun recordError(error: Throwable, userInfo: Map<String, String>) {
        Log.e(TAG, "recordError userInfo=$userInfo", error)
    }

    private suspend fun syncPreferenceProperties() {
        // Each preference flow supplies only its current first value. Booleans become the strings
        // "true" or "false".
        setUserProperty(AnalyticsUserProperty.didCompleteOnboarding, if (prefs.didCompleteOnboarding.first()) "true" else "false")
        setUserProperty(AnalyticsUserProperty.notificationsEnabled, if (prefs.notificationsEnabled.first()) "true" else "false")
        setUserProperty(AnalyticsUserProperty.liveActivityEnabled, if (prefs.liveActivityEnabled.first()) "true" else "false")
        setUserProperty(AnalyticsUserProperty.autoBackupEnabled, if (prefs.autoBackupEnabled.first()) "true" else "false")
        setUserProperty(AnalyticsUserProperty.theme, prefs.appTheme.first())
    }

    /**
     * Int values are widened to Long, and Booleans are stored as Long, so true becomes 1L. Any
     * other type is stored as its toString().
     */
    private fun Map<String, Any>.toBundle(): Bundle = Bundle().apply {
        forEach { (k, v) ->
            when (v) {
                is String -> putString(k, v)
                is Int -> putLong(k, v.toLong())
                is Long -> putLong(k, v)
                is Double -> putDouble(k, v)
                is Boolean -> putLong(k, if (v) 1L else 0L)
                else -> putString(k, v.toString())
            }
        }
    }

    companion object {
        private const val TAG = "PillboxAnalytics"
    }
}
