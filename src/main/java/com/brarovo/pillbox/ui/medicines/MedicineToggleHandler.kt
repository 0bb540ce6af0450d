package com.brarovo.pillbox.ui.medicines

import com.brarovo.pillbox.domain.Medicine

/**
 * Forwards the medicine, the new checked state and onReadOnlyBlocked unchanged to toggle.
 */
private class MedicineToggleHandler(
    private val viewModel: MedicinesViewModel,
    private val medicine: Medicine,
    private val onReadOnlyBlocked: () -> Unit,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = viewModel.toggle(medicine, value, onReadOnlyBlocked)
}
