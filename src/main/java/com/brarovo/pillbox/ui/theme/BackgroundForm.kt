package com.brarovo.pillbox.ui.theme

/** Background accent geometry — circle, capsule, rounded rectangle, ring. */
enum class BackgroundForm {
    Circle,
    Capsule,
    /** Rectangle with rounded corners. */
    RoundedRect,
    Ring,
}
