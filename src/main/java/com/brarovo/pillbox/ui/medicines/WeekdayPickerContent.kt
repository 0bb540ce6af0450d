package com.brarovo.pillbox.ui.medicines

import androidx.compose.runtime.Composable

internal class WeekdayPickerContent(private val vm: AddMedicineViewModel) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        // A new toggle action is built on each recomposition, wrapping the same view model.
        WeekdayPicker(vm.weekdays, ToggleWeekdayAction(vm))
    }
}
