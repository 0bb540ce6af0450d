package com.brarovo.pillbox.ui.theme

/** Accent colour sources available for decorative background marks. */
enum class BackgroundTint {
    Accent,
    Glow,
    Success,
    Highlight,
}
