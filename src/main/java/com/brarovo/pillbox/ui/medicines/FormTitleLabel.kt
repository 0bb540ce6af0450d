package com.brarovo.pillbox.ui.medicines

import androidx.compose.runtime.Composable
import com.brarovo.pillbox.domain.MedicineForm

/**
 * A stateless object, so one shared labeler serves every form chip.
 */
internal object FormTitleLabel : @Composable (MedicineForm) -> String {
    @Composable
    override fun invoke(form: MedicineForm): String = formTitle(form)
}
