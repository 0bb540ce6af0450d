/*
 * Closed set of failures raised by the cloud backup code, so callers can match every case with an
 * exhaustive when. Each subclass has a fixed or overridable message, and only NeedsUserRecovery
 * carries extra data.
 */
package com.brarovo.pillbox.cloud

import android.content.Intent

sealed class CloudBackupException(message: String) : Exception(message) {
    class NoAccount : CloudBackupException("No Google account is signed in")

    /**
     * The message can be replaced; DriveAppDataClient passes an auth error's own text here when it
     * has one.
     */
    class Unavailable(message: String = "Google Drive is unavailable") : CloudBackupException(message)

    class NoBackupFound : CloudBackupException("No backup found")

    class EncodingFailed : CloudBackupException("Backup encoding failed")

    class DecodingFailed : CloudBackupException("Backup decoding failed")

    class WriteFailed(message: String = "Backup write failed") : CloudBackupException(message)

    class ReadFailed(message: String = "Backup read failed") : CloudBackupException(message)

    /** Drive access needs the user's consent; [intent] opens the consent screen. */
    class NeedsUserRecovery(val intent: Intent) : CloudBackupException("Google Drive access needs consent")
}
