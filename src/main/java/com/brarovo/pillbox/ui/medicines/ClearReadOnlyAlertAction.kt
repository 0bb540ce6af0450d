package com.brarovo.pillbox.ui.medicines

/**
 * Callback object that dismisses the view model's read-only alert when invoked.
 */
internal class ClearReadOnlyAlertAction(private val vm: AddMedicineViewModel) : (() -> Unit) {
    override fun invoke() {
        vm.clearReadOnlyAlert()
    }
}
