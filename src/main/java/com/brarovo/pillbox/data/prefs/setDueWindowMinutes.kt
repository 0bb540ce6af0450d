package com.brarovo.pillbox.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setDueWindowMinutes(value: Int) {
    // Values outside dueWindowMinuteOptions become 60 rather than the nearest option.
    this[AppPreferencesStore.Keys.dueWindowMinutes] =
        value.takeIf { it in AppPreferencesStore.dueWindowMinuteOptions } ?: 60
}
