package com.brarovo.pillbox.ui.settings

/**
 * Names which cloud operation is waiting to run.
 */
enum class PendingCloudAction { Backup, Restore }
