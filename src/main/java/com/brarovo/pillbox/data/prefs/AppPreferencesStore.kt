package com.brarovo.pillbox.data.prefs

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

import dagger.hilt.android.qualifiers.ApplicationContext

import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Single Hilt-provided home for every persisted preference.
 */
@Singleton
class AppPreferencesStore @Inject constructor(
    @ApplicationContext context: Context
) {
    /**
     * DataStore permits only one active instance per file, which this shared singleton provides.
     */
    private val store: DataStore<Preferences> = context.dataStore

    /**
     * These key strings are the stored names; renaming one makes its existing value unreadable,
     * and the flow falls back to its default.
     */
    private object Keys {
        val onboarding = booleanPreferencesKey("pillbox.didCompleteOnboarding")
        val activeProfile = intPreferencesKey("pillbox.activeProfileId")
        val notificationsEnabled = booleanPreferencesKey("pillbox.notificationsEnabled")
        val liveActivityEnabled = booleanPreferencesKey("pillbox.liveActivityEnabled")
        val snoozeMinutes = intPreferencesKey("pillbox.snoozeMinutes")
        val reminderLeadMinutes = intPreferencesKey("pillbox.reminderLeadMinutes")
        val dueWindowMinutes = intPreferencesKey("pillbox.dueWindowMinutes")
        val missedDoseReminderMinutes = intPreferencesKey("pillbox.missedDoseReminderMinutes")
        val colorAppearance = stringPreferencesKey("pillbox.colorAppearance")
        val appTheme = stringPreferencesKey("pillbox.appTheme")
        val backgroundStyle = stringPreferencesKey("pillbox.backgroundStyle")
        val glassiness = intPreferencesKey("pillbox.glassiness")
        val textSize = intPreferencesKey("pillbox.textSize")
        val autoBackupEnabled = booleanPreferencesKey("pillbox.autoBackupEnabled")
        // Minimum supported app version and the store link shown with it.
        val minimumSupportedVersion = stringPreferencesKey("pillbox.minimumSupportedVersion")
        val playStoreUrl = stringPreferencesKey("pillbox.playStoreUrl")
    }

    /**
     * Each flow re-emits whenever any key in the file changes, not only its own, and yields the
     * default while the key has never been written.
     */
    val didCompleteOnboarding: Flow<Boolean> =
        store.data.map { it[Keys.onboarding] ?: false }
    val activeProfileId: Flow<Int> =
        store.data.map { it[Keys.activeProfile] ?: 0 }
    val notificationsEnabled: Flow<Boolean> =
        store.data.map { it[Keys.notificationsEnabled] ?: true }
    val liveActivityEnabled: Flow<Boolean> =
        store.data.map { it[Keys.liveActivityEnabled] ?: true }
    val snoozeMinutes: Flow<Int> =
        store.data.map { it[Keys.snoozeMinutes] ?: 10 }
    val reminderLeadMinutes: Flow<Int> =
        store.data.map { it[Keys.reminderLeadMinutes] ?: 0 }
    val dueWindowMinutes: Flow<Int> =
        store.data.map { it[Keys.dueWindowMinutes] ?: 45 }
    val missedDoseReminderMinutes: Flow<Int> =
        store.data.map { it[Keys.missedDoseReminderMinutes] ?: 120 }
    /**
     * fromRaw receives null when no appearance has been saved.
     */
    val colorAppearance: Flow<ColorAppearance> = store.data.map {
        ColorAppearance.fromRaw(it[Keys.colorAppearance])
    }
    val appTheme: Flow<String> = store.data.map { it[Keys.appTheme] ?: AppThemes.DEFAULT }
    val backgroundStyle: Flow<String> =
        store.data.map { it[Keys.backgroundStyle] ?: BackgroundStyles.AURORA }
    val glassiness: Flow<Int> = store.data.map { it[Keys.glassiness] ?: 62 }
    val textSize: Flow<Int> = store.data.map { it[Keys.textSize] ?: 2 }
    val autoBackupEnabled: Flow<Boolean> =
        store.data.map { it[Keys.autoBackupEnabled] ?: false }
    /**
     * "0.0.0" stands in until setDeprecationCache has stored a real value.
     */
    val minimumSupportedVersion: Flow<String> =
        store.data.map { it[Keys.minimumSupportedVersion] ?: "0.0.0" }
    val playStoreUrl: Flow<String> =
        store.data.map { it[Keys.playStoreUrl] ?: DEFAULT_PLAY_STORE_URL }

    suspend fun setDidCompleteOnboarding(value: Boolean) {
        store.edit { it[Keys.onboarding] = value }
    }

    suspend fun setActiveProfileId(id: Int) {
        store.edit { it[Keys.activeProfile] = id }
    }

    suspend fun setNotificationsEnabled(value: Boolean) {
        store.edit { it[Keys.notificationsEnabled] = value }
    }

    suspend fun setLiveActivityEnabled(value: Boolean) {
        store.edit { it[Keys.liveActivityEnabled] = value }
    }

    suspend fun setSnoozeMinutes(value: Int) {
        store.edit { it[Keys.snoozeMinutes] = value }
    }

    suspend fun setReminderLeadMinutes(value: Int) {
        store.edit { it[Keys.reminderLeadMinutes] = value }
    }

    suspend fun setDueWindowMinutes(value: Int) {
        store.edit { it[Keys.dueWindowMinutes] = value }
    }

    suspend fun setMissedDoseReminderMinutes(value: Int) {
        store.edit { it[Keys.missedDoseReminderMinutes] = value }
    }

    suspend fun setColorAppearance(value: ColorAppearance) {
        store.edit { it[Keys.colorAppearance] = value.raw }
    }

    suspend fun setAppTheme(value: String) {
        store.edit { it[Keys.appTheme] = value }
    }

    suspend fun setBackgroundStyle(value: String) {
        store.edit { it[Keys.backgroundStyle] = value }
    }

    suspend fun setGlassiness(value: Int) {
        store.edit { it[Keys.glassiness] = value }
    }

    suspend fun setTextSize(value: Int) {
        store.edit { it[Keys.textSize] = value }
    }

    suspend fun setAutoBackupEnabled(value: Boolean) {
        store.edit { it[Keys.autoBackupEnabled] = value }
    }

    /** Stores the minimum supported version and the Play Store URL in one edit. */
    suspend fun setDeprecationCache(supportedVersion: String, playStoreUrl: String) {
        // Both keys are written in a single edit, so readers see the version and its URL change
        // together and never one without the other.
        store.edit {
            it[Keys.minimumSupportedVersion] = supportedVersion
            it[Keys.playStoreUrl] = playStoreUrl
        }
    }

    /** Current preference values converted from minutes to milliseconds. */
    suspend fun dueWindowMillis(): Long = TimeUnit.MINUTES.toMillis(dueWindowMinutes.first().toLong())
    /**
     * first() takes the current stored value and suspends until DataStore has loaded. With the
     * default of 120 minutes this returns 7,200,000 ms.
     */
    suspend fun missedDoseReminderMillis(): Long =
        TimeUnit.MINUTES.toMillis(missedDoseReminderMinutes.first().toLong())
    /**
     * The default of 10 minutes becomes 600,000 ms.
     */
    suspend fun snoozeMillis(): Long = TimeUnit.MINUTES.toMillis(snoozeMinutes.first().toLong())
    suspend fun reminderLeadMillis(): Long =
        TimeUnit.MINUTES.toMillis(reminderLeadMinutes.first().toLong())

    companion object {
        // These lists only offer choices; the setters store any Int without checking it against
        // them.
        val snoozeMinuteOptions = listOf(5, 10, 15, 30, 60)
        val reminderLeadMinuteOptions = listOf(0, 5, 10, 20, 30)
        val dueWindowMinuteOptions = listOf(15, 30, 60, 90, 120)
        val missedDoseReminderMinuteOptions = listOf(0, 30, 60, 120)
    }
}
