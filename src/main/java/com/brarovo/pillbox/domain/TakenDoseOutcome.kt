/*
 * Reports whether taking a dose lowered stock, the resulting medicine and its low-stock state;
 * Unchanged is all false with no medicine.
 */
package com.brarovo.pillbox.domain

data class TakenDoseOutcome(
    val didDecrementStock: Boolean,
    val updatedMedicine: Medicine?,
    val isLowStock: Boolean,
) {
    companion object {
        val Unchanged = TakenDoseOutcome(
            didDecrementStock = false,
            updatedMedicine = null,
            isLowStock = false,
        )
    }
}
