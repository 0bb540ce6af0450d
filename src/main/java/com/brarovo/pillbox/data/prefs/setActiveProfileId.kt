package com.brarovo.pillbox.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setActiveProfileId(id: Int) {
    // Ids below 1, including 0 and negatives, are stored as 1.
    this[AppPreferencesStore.Keys.activeProfile] = id.coerceAtLeast(1)
}
