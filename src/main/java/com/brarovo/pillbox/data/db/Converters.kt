/*
 * Holds a pass-through Room String converter and helpers that store Int lists as comma-separated
 * text.
 */
package com.brarovo.pillbox.data.db

import androidx.room.TypeConverter

class Converters {
    @TypeConverter
    fun fromString(value: String): String = value

    companion object {
        fun encodeIntList(values: List<Int>): String = values.joinToString(",")
        /**
         * Unparseable pieces are skipped: "1,x,3" yields [1, 3].
         */
        fun decodeIntList(raw: String): List<Int> =
            if (raw.isBlank()) emptyList() else raw.split(",").mapNotNull { it.trim().toIntOrNull() }
    }
}
