package com.brarovo.pillbox.ui.medicines

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.brarovo.pillbox.R

internal class DosageFieldContent(private val vm: AddMedicineViewModel) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        // Binds vm.dosage both ways; every keystroke replaces the stored value as typed.
        GlassTextField(
            vm.dosage, { vm.dosage = it },
            stringResource(R.string.field_dosage_hint)
        )
    }
}
