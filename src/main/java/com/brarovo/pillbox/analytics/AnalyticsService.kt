package com.brarovo.pillbox.analytics

/** Typed analytics/telemetry facade. */
interface AnalyticsService {
    /**
     * PillboxApp calls this first in onCreate, before any other startup step.
     */
    fun bootstrap()

    fun log(event: AnalyticsEvent)

    fun setUserProperty(property: AnalyticsUserProperty, value: String?)

    /** Records an error with optional extra key/value info. */
    fun recordError(error: Throwable, userInfo: Map<String, String> = emptyMap())
}
