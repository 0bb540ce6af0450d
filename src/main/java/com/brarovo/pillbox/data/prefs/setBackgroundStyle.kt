package com.brarovo.pillbox.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setBackgroundStyle(value: String) {
    // Stored as given; unlike the numeric setters, no range check applies.
    this[AppPreferencesStore.Keys.backgroundStyle] = value
}
