/*
 * Enumerates the add-medicine steps; ordinal follows declaration, from details to label.
 */
package com.brarovo.pillbox.ui.medicines

enum class AddMedicineStep {
  details,
  frequency,
  times,
  label,
}
