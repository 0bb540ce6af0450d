package com.brarovo.pillbox.ui.medicines

/**
 * Adapts vm.toggleWeekday to a plain (Int) -> Unit callback for WeekdayPicker.
 */
internal class ToggleWeekdayAction(private val vm: AddMedicineViewModel) : ((Int) -> Unit) {
    override fun invoke(day: Int) {
        vm.toggleWeekday(day)
    }
}
