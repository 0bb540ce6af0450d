/*
 * Holds one recorded dose status for a medicine's scheduled slot, stamped with its recording time.
 */
package com.brarovo.pillbox.domain

data class DoseRecord(
    val id: Int = 0,
    val medicineId: Int,
    val scheduledAtMillis: Long,
    val status: DoseRecordStatus,
    val recordedAtMillis: Long = System.currentTimeMillis(),
    val snoozeUntilMillis: Long? = null
)
