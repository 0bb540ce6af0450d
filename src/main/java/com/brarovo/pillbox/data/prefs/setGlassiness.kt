package com.brarovo.pillbox.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setGlassiness(value: Int) {
    // Clamped to 0..2: for example, 5 becomes 2 and -1 becomes 0.
    this[AppPreferencesStore.Keys.glassiness] = value.coerceIn(0, 2)
}
