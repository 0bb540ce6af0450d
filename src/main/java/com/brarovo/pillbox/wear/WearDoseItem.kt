/*
 * One scheduled dose of one medicine as shown on the watch.
 */
package com.brarovo.pillbox.wear

data class WearDoseItem(
    val medicineId: Int,
    val medicineName: String,
    val dosage: String,
    val formLabel: String,
    val markLetter: String,
    val labelColorRaw: String,
    val scheduledAtMillis: Long,
    val status: WearDoseStatus,
    val recordId: Int,
    val timeLabel: String,
) {
    /**
     * Joins medicine id and scheduled time, e.g. 7 and 1000 give "7-1000".
     */
    val id: String
        get() = "$medicineId-$scheduledAtMillis"
}
