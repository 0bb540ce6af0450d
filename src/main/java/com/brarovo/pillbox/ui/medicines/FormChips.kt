package com.brarovo.pillbox.ui.medicines

import androidx.compose.runtime.Composable
import com.brarovo.pillbox.domain.MedicineForm

internal class FormChips(private val vm: AddMedicineViewModel) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        // Offers every MedicineForm entry; tapping a chip replaces vm.form directly.
        ChipRow(MedicineForm.entries, vm.form, FormTitleLabel) {
            vm.form = it
        }
    }
}
