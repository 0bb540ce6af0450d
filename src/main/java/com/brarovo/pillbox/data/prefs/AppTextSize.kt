package com.brarovo.pillbox.data.prefs

/** User-facing text size. */
enum class AppTextSize(val raw: Int) {
    system(0),
    small(1),
    medium(2),
    large(3),
    extraLarge(4),
    accessibility(5),
    ;

    /** Font scale for this size, or null for [system]. */
    fun fontScaleOrNull(): Float? = when (this) {
        system -> null
        small -> 0.85f
        medium -> 1f
        large -> 1.15f
        extraLarge -> 1.35f
        accessibility -> 1.6f
    }

    companion object {
        /**
         * Null or unknown raw values fall back to system, so stored values outside 0 to 5 never
         * throw.
         */
        fun fromRaw(raw: Int?): AppTextSize =
            entries.find { it.raw == raw } ?: system
    }
}
