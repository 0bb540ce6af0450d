/*
 * Watch profile entry; hasDefaultStoredName is true only for id 1 named "Personal".
 */
package com.brarovo.pillbox.wear

data class WearProfileItem(
    val id: Int,
    val name: String,
) {
    val hasDefaultStoredName: Boolean
        get() = id == 1 && name == DEFAULT_STORED_NAME

    companion object {
        const val DEFAULT_STORED_NAME = "Personal"
    }
}
