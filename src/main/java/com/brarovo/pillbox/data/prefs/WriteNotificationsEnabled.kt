package com.brarovo.pillbox.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Any Boolean is stored as given; unlike the other writers, nothing is coerced.
 */
internal fun MutablePreferences.writeNotificationsEnabled(value: Boolean) {
    this[AppPreferencesStore.Keys.notificationsEnabled] = value
}
