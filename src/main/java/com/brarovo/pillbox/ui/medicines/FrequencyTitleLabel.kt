package com.brarovo.pillbox.ui.medicines

import androidx.compose.runtime.Composable
import com.brarovo.pillbox.domain.MedicineFrequency

/**
 * Stateless labeler delegating to freqTitle; one instance serves every frequency chip.
 */
internal object FrequencyTitleLabel : @Composable (MedicineFrequency) -> String {
    @Composable
    override fun invoke(value: MedicineFrequency): String = freqTitle(value)
}
