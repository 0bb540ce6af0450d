package com.brarovo.pillbox.ui.medicines

import com.brarovo.pillbox.domain.Medicine

/**
 * Passes only the medicine's id to onEdit.
 */
private class EditMedicineAction(
    private val onEdit: (Int) -> Unit,
    private val medicine: Medicine,
) : () -> Unit {
    override fun invoke() = onEdit(medicine.id)
}
