/*
 * One decoded watch command; a null field was absent from the message.
 */
package com.brarovo.pillbox.wear

data class WearIncomingCommand(
    val command: WearDoseCommand,
    val medicineId: Int?,
    val scheduledAtMillis: Long?,
    val recordId: Int?,
    val profileId: Int?,
)
