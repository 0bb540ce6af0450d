package com.brarovo.pillbox.ui.medicines

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.brarovo.pillbox.R

internal class NameFieldContent(private val vm: AddMedicineViewModel) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        // Binds vm.name both ways; every edit is written straight back as typed.
        GlassTextField(
            vm.name, { vm.name = it },
            stringResource(R.string.field_name_hint)
        )
    }
}
