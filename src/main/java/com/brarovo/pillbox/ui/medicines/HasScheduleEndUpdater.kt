package com.brarovo.pillbox.ui.medicines

/**
 * Forwards the switch value unchanged to updateHasScheduleEnd on the view model.
 */
private class HasScheduleEndUpdater(
    private val viewModel: AddMedicineViewModel,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = viewModel.updateHasScheduleEnd(value)
}
