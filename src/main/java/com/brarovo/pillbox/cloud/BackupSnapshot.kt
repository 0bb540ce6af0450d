/*
 * Holds one whole-account backup: every profile, medicine and dose record, plus the active profile
 * id, export time and format version.
 */
package com.brarovo.pillbox.cloud

import com.brarovo.pillbox.domain.CareProfile
import com.brarovo.pillbox.domain.DoseRecord
import com.brarovo.pillbox.domain.Medicine

/** Whole-account backup payload. */
data class BackupSnapshot(
    val version: Int,
    val exportedAtMillis: Long,
    val profiles: List<CareProfile>,
    val medicines: List<Medicine>,
    val doseRecords: List<DoseRecord>,
    val activeProfileId: Int,
) {
    companion object {
        /**
         * BackupSnapshotCodec.decode also falls back to 1 when a payload has no version.
         */
        const val CURRENT_VERSION = 1
        const val FILE_NAME = "pillbox-backup.json"
    }
}
