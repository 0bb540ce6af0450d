package com.brarovo.pillbox.cloud

/** Cloud account availability states. */
enum class CloudAvailability { available, noAccount, unavailable }
