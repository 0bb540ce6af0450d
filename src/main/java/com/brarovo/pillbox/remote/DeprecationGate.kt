/*
 * Decides whether the installed build is older than a remotely published minimum version.
 * refreshAndEvaluate tries a time-limited Firebase Remote Config fetch, falls back to values
 * cached in AppPreferencesStore, caches whichever payload it got, then compares versions into a
 * DeprecationState.
 */
package com.brarovo.pillbox.remote

import android.content.Context
import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.remoteConfigSettings
import com.brarovo.pillbox.data.prefs.AppPreferencesStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeout
import org.json.JSONObject

@Singleton
class DeprecationGate @Inject constructor(
    @ApplicationContext private val context: Context,
    private val prefs: AppPreferencesStore,
) {
    suspend fun refreshAndEvaluate(): DeprecationState {
        // A fetched payload, even one whose version is blank, takes precedence over the cache.
        val fetched = fetchPayload()
        val payload = fetched ?: cachedPayload()

        if (payload != null) {
            // Rewrites the cache even when the payload came from it, so the stored values stay the
            // last known ones.
            prefs.setDeprecationCache(payload.supportedVersion, payload.playStoreUrl)
        }

        val supportedVersion = payload?.supportedVersion.orEmpty()
        // With no known minimum, the build is never reported deprecated.
        if (supportedVersion.isBlank()) {
            return DeprecationState(false, "", payload?.playStoreUrl)
        }

        // For example, installed "2.3" against supported "2.4" compares to -1, so the build is
        // deprecated.
        val deprecated = compareVersions(installedVersion(), supportedVersion) < 0
        return DeprecationState(
            isDeprecated = deprecated,
            supportedVersion = supportedVersion,
            playStoreUrl = payload?.playStoreUrl,
        )
    }

    private suspend fun cachedPayload(): AppDeprecationPayload? {
        val published = prefs.minimumSupportedVersion.first()
        // A blank stored minimum means nothing has been cached yet.
        if (published.isBlank()) return null
        val playStore = prefs.playStoreUrl.first()
        return AppDeprecationPayload(published, playStore)
    }

    private suspend fun fetchPayload(): AppDeprecationPayload? {
        return try {
            // A timeout throws a CancellationException, which the catch below turns into null, so
            // slow networks fall back to the cache.
            withTimeout(2_500) {
                // Initializes Firebase on demand; a null result ends the fetch with no payload.
                if (FirebaseApp.getApps(context).isEmpty()) {
                    val initialized = FirebaseApp.initializeApp(context)
                    if (initialized == null) return@withTimeout null
                }
                val remote = FirebaseRemoteConfig.getInstance()
                remote.setConfigSettingsAsync(
                    remoteConfigSettings {
                        // Fetches within an hour reuse the remote values already fetched instead
                        // of going to the network.
                        minimumFetchIntervalInSeconds = 3_600
                    },
                ).await()
                remote.fetchAndActivate().await()
                val raw = remote.getString(KEY_APP_DEPRECATION)
                if (raw.isBlank()) return@withTimeout null

                // Malformed JSON throws and is caught below; missing keys give blank strings via
                // optString.
                val json = JSONObject(raw)
                AppDeprecationPayload(
                    supportedVersion = json.optString("supported_version"),
                    playStoreUrl = json.optString("app_store_url").ifBlank { null },
                )
            }
        } catch (e: Exception) {
            Log.d(TAG, "Remote config unavailable: ${e.message}")
            null
        }
    }

    /** The versionName of the installed build, which the published minimum is compared with. */
    fun installedVersion(): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()

    // Compares dotted numeric versions; missing or non-numeric parts count as zero.
    fun compareVersions(current: String, required: String): Int {
        // Parts that do not parse as integers are dropped, so the lists may be shorter than the
        // dotted strings.
        val current = current.split('.').mapNotNull { it.toIntOrNull() }
        val required = required.split('.').mapNotNull { it.toIntOrNull() }
        val max = maxOf(current.size, required.size)
        for (index in 0 until max) {
            // Missing trailing parts count as zero, so "1.2" equals "1.2.0".
            val currentPart = current.getOrElse(index) { 0 }
            val requiredPart = required.getOrElse(index) { 0 }
            // The first differing part decides, so "1.10" is newer than "1.9".
            if (currentPart != requiredPart) return currentPart.compareTo(requiredPart)
        }
        return 0
    }

    companion object {
        private const val TAG = "DeprecationGate"
        private const val KEY_APP_DEPRECATION = "app_deprecation"
    }
}
