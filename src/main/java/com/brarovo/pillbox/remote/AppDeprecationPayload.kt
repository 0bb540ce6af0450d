/*
 * Holds the published minimum version and optional store link from remote config.
 */
package com.brarovo.pillbox.remote

data class AppDeprecationPayload(
    val supportedVersion: String,
    val playStoreUrl: String? = null,
)
