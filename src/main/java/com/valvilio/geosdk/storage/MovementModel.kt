/*
 * Room entity for one movement row. Room fills in uid when the row is inserted.
 */
package com.valvilio.geosdk.storage

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A movement of the user (its type, when it began and how long it lasted), in the table that
 * LocationDatabase.Version2Migration creates.
 */
@Entity(tableName = "MovementModelEntity")
internal data class MovementModel(
    val type: String?,
    val timestamp: Long,
    val duration: Long
) {
    /**
     * A uid of 0 lets Room generate the key. Being outside the constructor, it is left out of the
     * data class's equals and hashCode.
     */
    @PrimaryKey(autoGenerate = true)
    var uid = 0
}
