/*
 * Failures of a Health Connect medication import, as one sealed exception type. Each case carries
 * a fixed message, except ImportFailed, which uses its cause's message when there is one.
 */
package com.brarovo.pillbox.health

sealed class HealthConnectImportException(message: String) : Exception(message) {
    class Unavailable : HealthConnectImportException("Health Connect is not available on this device")

    class AuthorizationFailed : HealthConnectImportException(
        "Could not get access to Health Connect medications",
    )

    class ImportFailed(cause: Throwable? = null) : HealthConnectImportException(
        cause?.message ?: "Could not import medications from Health Connect",
    )
}
