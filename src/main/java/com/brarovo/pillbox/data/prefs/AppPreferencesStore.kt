package com.brarovo.pillbox.data.prefs

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

import dagger.hilt.android.qualifiers.ApplicationContext

import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/** The app's one preferences file. */
internal val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "pillbox_prefs")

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
    // Emits on every upstream change, even of unrelated keys. An unset key reads as false.
    val didCompleteOnboarding: Flow<Boolean> =
        store.data.map { it[Keys.onboarding] ?: false }
    // An unset key becomes 1; a stored 0 or negative value, e.g. -3, is raised to 1.
    val activeProfileId: Flow<Int> =
        store.data.map { (it[Keys.activeProfile] ?: 1).coerceAtLeast(1) }
    // Defaults to true when unset, so notifications stay on until a false is stored.
    val notificationsEnabled: Flow<Boolean> =
        store.data.map { it[Keys.notificationsEnabled] ?: true }
    // A missing key counts as enabled, not disabled.
    val liveActivityEnabled: Flow<Boolean> =
        store.data.map { it[Keys.liveActivityEnabled] ?: true }
    // Stored values outside the offered options fall back to the default
    val snoozeMinutes: Flow<Int> =
        store.data.map { it[Keys.snoozeMinutes]?.takeIf { v -> v in snoozeMinuteOptions } ?: 10 }
    // A missing key and any stored value outside reminderLeadMinuteOptions both emit the
    // default of 5.
    val reminderLeadMinutes: Flow<Int> =
        store.data.map { it[Keys.reminderLeadMinutes]?.takeIf { v -> v in reminderLeadMinuteOptions } ?: 5 }
    // Missing or unlisted stored values collapse to 60, so out-of-range values never reach
    // collectors.
    val dueWindowMinutes: Flow<Int> =
        store.data.map { it[Keys.dueWindowMinutes]?.takeIf { v -> v in dueWindowMinuteOptions } ?: 60 }
    // Zero is both the missing-key default and the fallback for any value outside
    // missedDoseReminderMinuteOptions.
    val missedDoseReminderMinutes: Flow<Int> =
        store.data.map { it[Keys.missedDoseReminderMinutes]?.takeIf { v -> v in missedDoseReminderMinuteOptions } ?: 0 }
    /**
     * fromRaw receives null when no appearance has been saved.
     */
    val colorAppearance: Flow<ColorAppearance> = store.data.map {
        ColorAppearance.fromRaw(it[Keys.colorAppearance])
    }
    // An unset key reads as "care". Stored strings pass through unchecked, so unknown names
    // reach collectors.
    val appTheme: Flow<String> = store.data.map { it[Keys.appTheme] ?: "care" }
    // An unset key reads as "softOrbs". Stored strings are not checked against known styles
    // before emitting.
    val backgroundStyle: Flow<String> =
        store.data.map { it[Keys.backgroundStyle] ?: "softOrbs" }
    // An unset key reads as 1. Stored values are not range-checked here.
    val glassiness: Flow<Int> = store.data.map { it[Keys.glassiness] ?: 1 }
    // A missing key emits 0, so an unset size and a stored 0 look the same.
    val textSize: Flow<Int> = store.data.map { it[Keys.textSize] ?: 0 }
    // An unset key means enabled; only a stored false turns auto backup off.
    val autoBackupEnabled: Flow<Boolean> =
        store.data.map { it[Keys.autoBackupEnabled] ?: true }
    /**
     * An unset key emits an empty string rather than null, so collectors never see null here.
     */
    val minimumSupportedVersion: Flow<String> =
        store.data.map { it[Keys.minimumSupportedVersion].orEmpty() }
    /**
     * Unlike the other preference flows here, this one may emit null: there is no default.
     */
    val playStoreUrl: Flow<String?> =
        store.data.map { it[Keys.playStoreUrl] }

    suspend fun setDidCompleteOnboarding(value: Boolean) {
        store.edit { it[Keys.onboarding] = value }
    }

    suspend fun setActiveProfileId(id: Int) {
        // Ids below 1, including 0 and negatives, are stored as 1.
        store.edit { it[Keys.activeProfile] = id.coerceAtLeast(1) }
    }

    suspend fun setNotificationsEnabled(value: Boolean) {
        store.edit { it[Keys.notificationsEnabled] = value }
    }

    suspend fun setLiveActivityEnabled(value: Boolean) {
        store.edit { it[Keys.liveActivityEnabled] = value }
    }

    suspend fun setSnoozeMinutes(value: Int) {
        // A value not among the allowed options is stored as 10 instead.
        store.edit { it[Keys.snoozeMinutes] = if (value in snoozeMinuteOptions) value else 10 }
    }

    suspend fun setReminderLeadMinutes(value: Int) {
        // A value not among the allowed options is stored as 5 instead.
        store.edit { it[Keys.reminderLeadMinutes] = if (value in reminderLeadMinuteOptions) value else 5 }
    }

    suspend fun setDueWindowMinutes(value: Int) {
        // Values outside dueWindowMinuteOptions become 60 rather than the nearest option.
        store.edit { it[Keys.dueWindowMinutes] = value.takeIf { it in dueWindowMinuteOptions } ?: 60 }
    }

    suspend fun setMissedDoseReminderMinutes(value: Int) {
        // Values not in missedDoseReminderMinuteOptions are stored as 0, not clamped.
        store.edit {
            it[Keys.missedDoseReminderMinutes] =
                value.takeIf { it in missedDoseReminderMinuteOptions } ?: 0
        }
    }

    suspend fun setColorAppearance(value: ColorAppearance) {
        // Stores the constant's name, so renaming a constant changes the saved string.
        store.edit { it[Keys.colorAppearance] = value.name }
    }

    suspend fun setAppTheme(value: String) {
        store.edit { it[Keys.appTheme] = value }
    }

    suspend fun setBackgroundStyle(value: String) {
        store.edit { it[Keys.backgroundStyle] = value }
    }

    suspend fun setGlassiness(value: Int) {
        // Clamped to 0..2: for example, 5 becomes 2 and -1 becomes 0.
        store.edit { it[Keys.glassiness] = value.coerceIn(0, 2) }
    }

    suspend fun setTextSize(value: Int) {
        // Out-of-range sizes are clamped, e.g. 9 becomes 5 and -2 becomes 0.
        store.edit { it[Keys.textSize] = value.coerceIn(0, 5) }
    }

    suspend fun setAutoBackupEnabled(value: Boolean) {
        store.edit { it[Keys.autoBackupEnabled] = value }
    }

    /** Writes the minimum supported version and sets or clears the Play Store URL. */
    suspend fun setDeprecationCache(supportedVersion: String, playStoreUrl: String?) {
        // Both keys are written in a single edit, so readers see the version and its URL change
        // together and never one without the other.
        store.edit {
            it[Keys.minimumSupportedVersion] = supportedVersion
            if (playStoreUrl != null) {
                it[Keys.playStoreUrl] = playStoreUrl
            } else {
                // A null URL removes the key, so a URL from an earlier write never survives.
                it.remove(Keys.playStoreUrl)
            }
        }
    }

    /** Current preference values converted from minutes to milliseconds. */
    suspend fun dueWindowMillis(): Long = TimeUnit.MINUTES.toMillis(dueWindowMinutes.first().toLong())
    /**
     * first() takes the current stored value and suspends until DataStore has loaded. With
     * 120 minutes this returns 7,200,000 ms; the default of 0 turns the follow-ups off.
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
        // The offered choices; the setters and flows replace any other Int with the default.
        val snoozeMinuteOptions = listOf(5, 10, 15, 30, 60)
        val reminderLeadMinuteOptions = listOf(0, 5, 10, 20, 30)
        val dueWindowMinuteOptions = listOf(15, 30, 60, 90, 120)
        val missedDoseReminderMinuteOptions = listOf(0, 30, 60, 120)
    }
}
