/*
 * Dosage forms a medicine can take; tablet is the default in Medicine.
 */
package com.brarovo.pillbox.domain

enum class MedicineForm {
    tablet,
    capsule,
    syrup,
    drops,
    injection,
    powder,
}
