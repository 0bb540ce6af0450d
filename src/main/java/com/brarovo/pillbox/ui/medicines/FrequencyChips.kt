package com.brarovo.pillbox.ui.medicines

import androidx.compose.runtime.Composable
import com.brarovo.pillbox.domain.MedicineFrequency

internal class FrequencyChips(private val vm: AddMedicineViewModel) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        // Every MedicineFrequency entry is offered, and the chosen one replaces vm.frequency.
        ChipRow(MedicineFrequency.entries, vm.frequency, FrequencyTitleLabel) { vm.frequency = it }
    }
}
