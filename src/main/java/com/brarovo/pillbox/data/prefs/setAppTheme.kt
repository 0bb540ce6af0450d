package com.brarovo.pillbox.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setAppTheme(value: String) {
    // Stored as given; no check that it names a known theme.
    this[AppPreferencesStore.Keys.appTheme] = value
}
