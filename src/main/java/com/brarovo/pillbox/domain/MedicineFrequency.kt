/*
 * Repeat rules a medicine's schedule can follow; everyDay is the default in Medicine.
 */
package com.brarovo.pillbox.domain

enum class MedicineFrequency {
    everyDay,
    everyOtherDay,
    byWeekdays,
    course,
}
