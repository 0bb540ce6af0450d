package com.brarovo.pillbox.data.repo

import java.util.Calendar

object DoseTimeNormalize {
    /** Drops the seconds and milliseconds from [millis]. */
    fun normalize(millis: Long, calendar: Calendar = Calendar.getInstance()): Long {
        // Overwrites the given calendar's time.
        calendar.timeInMillis = millis
        // For example, 08:15:42.300 becomes 08:15:00.000, with the hour and minute kept.
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }
}
