package com.brarovo.pillbox.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.brarovo.pillbox.domain.CareProfile

@Entity(tableName = "care_profiles")
data class CareProfileEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val name: String,
    val createdAtMillis: Long,
    val isSharedRemote: Boolean = false,
    val isReadOnly: Boolean = false,
    val cloudRecordName: String? = null,
    val cloudOwnerName: String? = null,
) {
    /**
     * A column added to the entity must be added here and in from, or its value is lost on a round
     * trip through the domain model.
     */
    fun toDomain(): CareProfile = CareProfile(
        id = id,
        name = name,
        createdAtMillis = createdAtMillis,
        isSharedRemote = isSharedRemote,
        isReadOnly = isReadOnly,
        cloudRecordName = cloudRecordName,
        cloudOwnerName = cloudOwnerName,
    )

    companion object {
        // The domain id is kept, so upserting a profile with id 0 inserts a new row while a
        // nonzero id replaces the stored one.
        fun from(profile: CareProfile): CareProfileEntity = CareProfileEntity(
            id = profile.id,
            name = profile.name,
            createdAtMillis = profile.createdAtMillis,
            isSharedRemote = profile.isSharedRemote,
            isReadOnly = profile.isReadOnly,
            cloudRecordName = profile.cloudRecordName,
            cloudOwnerName = profile.cloudOwnerName,
        )
    }
}
