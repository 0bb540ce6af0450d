package com.brarovo.pillbox.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.writeReminderLeadMinutes(value: Int) {
    // A value not among the allowed options is stored as 5 instead.
    this[AppPreferencesStore.Keys.reminderLeadMinutes] =
        if (value in AppPreferencesStore.reminderLeadMinuteOptions) value else 5
}
