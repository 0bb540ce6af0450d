/*
 * Maps each dose occurrence status one to one onto a dot kind. Because the when is an expression
 * with no else, adding a status means adding its mapping here.
 */
package com.brarovo.pillbox.ui.components

import com.brarovo.pillbox.domain.DoseOccurrenceStatus

/** Status shown by [StatusDotView]; an upcoming dose shows as soon. */
enum class StatusDotKind {
    taken,
    due,
    soon,
    missed,
    snoozed,
    ;

    companion object {
        fun from(status: DoseOccurrenceStatus): StatusDotKind = when (status) {
            DoseOccurrenceStatus.upcoming -> soon
            DoseOccurrenceStatus.due -> due
            DoseOccurrenceStatus.taken -> taken
            DoseOccurrenceStatus.missed -> missed
            DoseOccurrenceStatus.snoozed -> snoozed
        }
    }
}
