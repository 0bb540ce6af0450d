package com.brarovo.pillbox.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setMissedDoseReminderMinutes(value: Int) {
    // Values not in missedDoseReminderMinuteOptions are stored as 0, not clamped.
    this[AppPreferencesStore.Keys.missedDoseReminderMinutes] =
        value.takeIf { it in AppPreferencesStore.missedDoseReminderMinuteOptions } ?: 0
}
