package com.brarovo.pillbox.ui.medicines

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.input.KeyboardType

internal class CourseDaysFieldContent(private val vm: AddMedicineViewModel) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        // Edits keep only digits, so pasted text is stripped too; "7" is the hint.
        GlassTextField(
            vm.courseDays,
            { value -> vm.courseDays = value.filter { char -> char.isDigit() } },
            "7",
            KeyboardType.Number, true
        )
    }
}
