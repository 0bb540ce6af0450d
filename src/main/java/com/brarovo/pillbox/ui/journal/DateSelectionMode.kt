/*
 * Defines the three journal date-picking modes and maps each one to an icon and a title string
 * resource.
 */
package com.brarovo.pillbox.ui.journal

import com.brarovo.pillbox.R
import com.brarovo.pillbox.ui.theme.PillboxIcon

enum class DateSelectionMode {
    single, range, multiple;

    /**
     * Both whens are exhaustive, so a new mode must be mapped here to compile.
     */
    val icon: PillboxIcon
        get() = when (this) {
            single -> PillboxIcon.Calendar
            range -> PillboxIcon.Range
            multiple -> PillboxIcon.Multiple
        }

    val titleRes: Int
        get() = when (this) {
            single -> R.string.journal_selection_single
            range -> R.string.journal_selection_range
            multiple -> R.string.journal_selection_multiple
        }
}
