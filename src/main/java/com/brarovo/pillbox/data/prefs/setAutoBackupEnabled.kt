package com.brarovo.pillbox.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setAutoBackupEnabled(value: Boolean) {
    // Writes the flag into this pending edit, replacing any earlier value.
    this[AppPreferencesStore.Keys.autoBackupEnabled] = value
}
