/*
 * Status stored on a dose record; only taken and missed count as completed.
 */
package com.brarovo.pillbox.domain

enum class DoseRecordStatus {
    taken,
    missed,
    snoozed
}
