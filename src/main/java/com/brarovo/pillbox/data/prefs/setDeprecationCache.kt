package com.brarovo.pillbox.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

/** Writes the minimum supported version and sets or clears the Play Store URL. */
internal fun MutablePreferences.setDeprecationCache(supportedVersion: String, playStoreUrl: String?) {
    this[AppPreferencesStore.Keys.minimumSupportedVersion] = supportedVersion
    if (playStoreUrl != null) {
        this[AppPreferencesStore.Keys.playStoreUrl] = playStoreUrl
    } else {
        // A null URL removes the key, so a URL from an earlier write never survives.
        this.remove(AppPreferencesStore.Keys.playStoreUrl)
    }
}
