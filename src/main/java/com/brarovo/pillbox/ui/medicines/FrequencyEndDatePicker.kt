package com.brarovo.pillbox.ui.medicines

import android.app.DatePickerDialog
import android.content.Context
import android.widget.DatePicker
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import java.util.Calendar

private class FrequencyEndDatePicker(
    private val vm: AddMedicineViewModel,
    private val context: Context,
) {
    @Composable
    operator fun invoke() {
        // The click handler is remembered per vm and context, so it is rebuilt only when either
        // changes.
        GlassClickField(
            value = formatDate(vm.scheduleEndMillis),
            onClick = remember(vm, context) { { showDatePicker(context, vm) } },
        )
    }

    private fun showDatePicker(context: Context, vm: AddMedicineViewModel) {
        // Seeded from the current end so the dialog opens on it; the picker's zero-based month
        // matches Calendar, and set() keeps the time of day.
        val cal = Calendar.getInstance().apply { timeInMillis = vm.scheduleEndMillis }

        DatePickerDialog(
            context,
            { _: DatePicker, year: Int, month: Int, day: Int ->
                cal.set(year, month, day)
                vm.setScheduleEnd(cal.timeInMillis)
            },
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH),
        ).show()
    }
}
