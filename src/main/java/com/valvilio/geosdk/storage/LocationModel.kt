/*
 * One stored location fix with its source and optional event, connection and geofence data, also
 * mapped to JSON by a generated Moshi adapter.
 */
package com.valvilio.geosdk.storage

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.JsonClass

@Entity(
    tableName = "location"
)
@JsonClass(
    generateAdapter = true
)
data class LocationModel(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double,
    val speed: Float,
    val accuracy: Float,
    val bearing: Float,
    val provider: String?,
    val timestamp: Long,
    val source: String,
    val geoEventId: String? = null,
    val eventType: Int? = null,
    val connectionParams: ConnectionParams,
    val userAction: String?,
    val geofence: GeofenceModel?
) {
    /**
     * Zero lets Room assign the id on insert; declared outside the constructor, it is ignored by
     * equals and reset by copy.
     */
    @PrimaryKey(autoGenerate = true)
    var uid = 0
}
