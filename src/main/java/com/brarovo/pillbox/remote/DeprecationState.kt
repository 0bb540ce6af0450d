/*
 * Outcome of a deprecation check, with the minimum version and store link.
 */
package com.brarovo.pillbox.remote

data class DeprecationState(
    val isDeprecated: Boolean,
    val supportedVersion: String,
    val playStoreUrl: String?,
)
