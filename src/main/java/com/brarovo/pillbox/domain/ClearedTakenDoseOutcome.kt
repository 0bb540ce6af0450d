package com.brarovo.pillbox.domain

/**
 * What changed when a taken dose was cleared. [updatedMedicine] is null when
 * there is no medicine to update.
 */
data class ClearedTakenDoseOutcome(
    val didClear: Boolean,
    val didRestoreStock: Boolean,
    val updatedMedicine: Medicine?
) {
    companion object {
        /**
         * Shared result for when nothing was cleared, no stock was restored and no medicine
         * changed.
         */
        val Unchanged = ClearedTakenDoseOutcome(
            didClear = false,
            didRestoreStock = false,
            updatedMedicine = null
        )
    }
}
