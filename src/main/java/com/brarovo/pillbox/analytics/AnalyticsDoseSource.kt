/*
 * Places a dose action can come from, each paired with its snake_case raw name.
 */
package com.brarovo.pillbox.analytics

enum class AnalyticsDoseSource(val raw: String) {
    today("today"),
    doseDetail("dose_detail"),
    takeAll("take_all"),
    notification("notification"),
    liveActivity("live_activity"),
    watch("watch"),
    journal("journal"),
}
