package com.brarovo.pillbox.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.writeSnoozeMinutes(value: Int) {
    // A value not among the allowed options is stored as 10 instead.
    this[AppPreferencesStore.Keys.snoozeMinutes] =
        if (value in AppPreferencesStore.snoozeMinuteOptions) value else 10
}
