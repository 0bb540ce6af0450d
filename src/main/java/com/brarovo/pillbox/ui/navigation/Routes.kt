package com.brarovo.pillbox.ui.navigation

/**
 * Navigation route strings and argument helpers.
 */
object Routes {
    const val Splash = "splash"
    const val Onboarding = "onboarding"
    const val Main = "main"
    const val Profiles = "profiles"
    const val AddMedicine = "add_medicine"
    const val EditMedicine = "edit_medicine/{medicineId}"

    /** Dose route for one medicine at a slot. */
    const val Dose = "dose/{medicineId}/{scheduledAt}"

    /** Dose route for a whole slot. */
    const val DoseSlot = "dose_slot/{scheduledAt}"

    /** Theme picker. */
    const val ThemeSettings = "theme_settings"

    /** Text-size settings. */
    const val TextSizeSettings = "text_size_settings"

    /** Deprecation screen. */
    const val Deprecated = "deprecated"

    /**
     * These helpers fill the placeholders of EditMedicine, Dose and DoseSlot and must keep the
     * same prefix and argument order.
     */
    fun editMedicine(id: Int) = "edit_medicine/$id"
    /**
     * For example, dose(3, 5000) gives "dose/3/5000".
     */
    fun dose(medicineId: Int, scheduledAt: Long) = "dose/$medicineId/$scheduledAt"
    fun doseSlot(scheduledAt: Long) = "dose_slot/$scheduledAt"
}
