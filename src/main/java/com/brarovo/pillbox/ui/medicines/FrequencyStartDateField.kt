package com.brarovo.pillbox.ui.medicines

import android.app.DatePickerDialog
import android.content.Context
import androidx.compose.runtime.Composable
import java.util.Calendar

internal class FrequencyStartDateField(private val vm: AddMedicineViewModel, private val context: Context) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        GlassClickField(formatDate(vm.scheduleStartMillis)) { showDatePicker(context, vm) }
    }

    private fun showDatePicker(context: Context, vm: AddMedicineViewModel) {
        // Calendar starts at the stored start millis, so after cal.set(y, m, d) the chosen date
        // keeps the old time of day.
        val cal = Calendar.getInstance().apply { timeInMillis = vm.scheduleStartMillis }
        DatePickerDialog(
            context,
            DatePickerDialog.OnDateSetListener { _, y, m, d ->
                cal.set(y, m, d)
                // Only a confirmed pick updates the view model; cancelling leaves it unchanged.
                vm.setScheduleStart(cal.timeInMillis)
            },
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH),
        ).show()
    }
}
