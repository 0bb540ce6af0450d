package com.brarovo.pillbox.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setDidCompleteOnboarding(value: Boolean) {
    // Writing false after completion marks onboarding as not completed again.
    this[AppPreferencesStore.Keys.onboarding] = value
}
