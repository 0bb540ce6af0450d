package com.brarovo.pillbox.analytics

/**
 * The analytics events. Each one maps to an event [name] and its [parameters].
 */
sealed class AnalyticsEvent {

    /** Onboarding finished. */
    data class OnboardingComplete(val pagesSeen: Int) : AnalyticsEvent()

    /**
     * A medicine was saved. [frequency] is the schedule kind and [form] the medication form.
     * [markPastTaken] records that past doses were marked as taken.
     */
    data class MedicineSaved(
        val isEdit: Boolean,
        val frequency: String,
        val form: String,
        val hasStock: Boolean,
        val hasEndDate: Boolean,
        val markPastTaken: Boolean,
    ) : AnalyticsEvent()

    /** A medicine was paused or resumed. */
    data class MedicineToggled(val isEnabled: Boolean) : AnalyticsEvent()

    /** A medicine was deleted. */
    data object MedicineDeleted : AnalyticsEvent()

    /** A dose was logged as taken. */
    data class DoseTaken(val source: AnalyticsDoseSource, val count: Int) : AnalyticsEvent()

    /** A dose was snoozed. */
    data class DoseSnoozed(val source: AnalyticsDoseSource, val count: Int) : AnalyticsEvent()

    /** A dose was skipped. */
    data class DoseSkipped(val source: AnalyticsDoseSource, val count: Int) : AnalyticsEvent()

    /** The notification permission prompt resolved. */
    data class NotificationPermission(val granted: Boolean) : AnalyticsEvent()

    /** A journal export was written in the given [format]. */
    data class JournalExported(val format: String) : AnalyticsEvent()

    /** A health history import finished. */
    data class HealthImported(
        val medicinesCreated: Int,
        val dosesImported: Int,
        val result: String,
    ) : AnalyticsEvent()

    /** An iCloud backup was written. */
    data class IcloudBackup(val result: String, val availability: String) : AnalyticsEvent()

    /** An iCloud restore was applied. */
    data class IcloudRestore(val result: String, val availability: String) : AnalyticsEvent()

    /** A profile was shared. */
    data object ProfileShared : AnalyticsEvent()

    /** A shared profile was accepted on this device. */
    data object ShareAccepted : AnalyticsEvent()

    /** A low-stock callout was shown to the user. */
    data object LowStockShown : AnalyticsEvent()

    /** The event name. */
    val name: String
        get() = when (this) {
            is OnboardingComplete -> "onboarding_complete"
            is MedicineSaved -> "medicine_saved"
            is MedicineToggled -> "medicine_toggled"
            // Data objects are singletons, so they match by equality without `is`. This `when` is
            // an expression over a sealed class and must be exhaustive, so a new event fails to
            // compile until it is named here and in parameters.
            MedicineDeleted -> "medicine_deleted"
            is DoseTaken -> "dose_taken"
            is DoseSnoozed -> "dose_snoozed"
            is DoseSkipped -> "dose_skipped"
            is NotificationPermission -> "notification_permission"
            is JournalExported -> "journal_exported"
            is HealthImported -> "health_imported"
            is IcloudBackup -> "icloud_backup"
            is IcloudRestore -> "icloud_restore"
            // Each name is the key that events of this kind are grouped under, so renaming one
            // splits its history from events sent before.
            ProfileShared -> "profile_shared"
            ShareAccepted -> "share_accepted"
            LowStockShown -> "low_stock_shown"
        }

    /** The params sent with this event. Booleans go as 0/1. */
    val parameters: Map<String, Any>
        get() = when (val e = this) {
            is OnboardingComplete -> mapOf(
                "pages_seen" to e.pagesSeen,
            )

            is MedicineSaved -> mapOf(
                "is_edit" to flag(e.isEdit),
                "frequency" to e.frequency,
                "form" to e.form,
                "has_stock" to flag(e.hasStock),
                "has_end_date" to flag(e.hasEndDate),
                "mark_past_taken" to flag(e.markPastTaken),
            )

            is MedicineToggled -> mapOf(
                "is_enabled" to flag(e.isEnabled),
            )

            // Events without fields still need a branch that returns a map, because parameters has
            // no fallback case.
            MedicineDeleted -> emptyMap()

            is DoseTaken -> mapOf(
                "source" to e.source.raw,
                "count" to e.count,
            )

            is DoseSnoozed -> mapOf(
                "source" to e.source.raw,
                "count" to e.count,
            )

            is DoseSkipped -> mapOf(
                "source" to e.source.raw,
                "count" to e.count,
            )

            is NotificationPermission -> mapOf(
                "result" to if (e.granted) "granted" else "denied",
            )

            is JournalExported -> mapOf(
                "format" to e.format,
            )

            is HealthImported -> mapOf(
                "medicines_created" to e.medicinesCreated,
                "doses_imported" to e.dosesImported,
                "result" to e.result,
            )

            is IcloudBackup -> mapOf(
                "result" to e.result,
                "availability" to e.availability,
            )

            is IcloudRestore -> mapOf(
                "result" to e.result,
                "availability" to e.availability,
            )

            // These three objects carry no fields, so they share one empty-map branch. An object
            // given fields later needs its own branch.
            ProfileShared, ShareAccepted, LowStockShown -> emptyMap()
        }

    /**
     * Boolean fields go out as 1 or 0 instead of true or false, so MedicineSaved(isEdit = true,
     * hasStock = false, …) sends "is_edit" to 1 and "has_stock" to 0. NotificationPermission sends
     * "granted" or "denied" rather than a flag.
     */
    private fun flag(value: Boolean): Int = if (value) 1 else 0
}
