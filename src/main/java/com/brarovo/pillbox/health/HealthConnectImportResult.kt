/*
 * Counts reported by a Health Connect medication import; each defaults to zero.
 */
package com.brarovo.pillbox.health

data class HealthConnectImportResult(
    val medicinesCreated: Int = 0,
    val medicinesUpdated: Int = 0,
    val medicinesSkippedLimit: Int = 0,
    val dosesImported: Int = 0,
)
