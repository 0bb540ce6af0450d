package com.brarovo.pillbox.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.writeTextSize(value: Int) {
    // Out-of-range sizes are clamped, e.g. 9 becomes 5 and -2 becomes 0.
    this[AppPreferencesStore.Keys.textSize] = value.coerceIn(0, 5)
}
