package com.brarovo.pillbox.analytics

/** Typed user property keys with their raw names. */
enum class AnalyticsUserProperty(val raw: String) {
    /**
     * The raw names are the keys sent, so keep them stable when renaming cases.
     */
    medicineCount("medicine_count"),
    notificationsEnabled("notifications_enabled"),
    liveActivityEnabled("live_activity_enabled"),
    autoBackupEnabled("auto_backup_enabled"),
    profileCount("profile_count"),
    theme("theme"),
    didCompleteOnboarding("did_complete_onboarding"),
}
