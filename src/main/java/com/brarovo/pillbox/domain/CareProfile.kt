package com.brarovo.pillbox.domain

data class CareProfile(
    val id: Int = 0,
    val name: String,
    val createdAtMillis: Long = System.currentTimeMillis(),
    val isSharedRemote: Boolean = false,
    val isReadOnly: Boolean = false,
    val cloudRecordName: String? = null,
    val cloudOwnerName: String? = null
) {
    val isOwnedLocally: Boolean get() = !isSharedRemote

    // True for the seeded profile while it still carries its original name.
    val hasDefaultStoredName: Boolean get() = id == 1 && name == DEFAULT_STORED_NAME

    companion object {
        /**
         * Must equal the name seeded in AppModule's onCreate, or the seeded profile never reports
         * hasDefaultStoredName.
         */
        const val DEFAULT_STORED_NAME = "Personal"
    }
}
