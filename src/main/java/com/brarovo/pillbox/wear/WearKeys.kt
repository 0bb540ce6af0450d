/*
 * Key names for watch data; the command keys equal the JSON names that WearDoseSnapshotCodec
 * writes.
 */
package com.brarovo.pillbox.wear

object WearKeys {
    const val SNAPSHOT = "snapshot"
    const val COMMAND = "command"
    const val SUCCESS = "success"
    const val MEDICINE_ID = "medicineId"
    const val SCHEDULED_AT = "scheduledAt"
    const val RECORD_ID = "recordId"
    const val PROFILE_ID = "profileId"
}
