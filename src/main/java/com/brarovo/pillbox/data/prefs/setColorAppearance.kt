package com.brarovo.pillbox.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setColorAppearance(value: ColorAppearance) {
    // Stores the constant's name, so renaming a constant changes the saved string.
    this[AppPreferencesStore.Keys.colorAppearance] = value.name
}
