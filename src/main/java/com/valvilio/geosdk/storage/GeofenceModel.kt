package com.valvilio.geosdk.storage

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.valvilio.geosdk.data.TransitionAction
import com.squareup.moshi.JsonClass

/**
 * Entity for geofence data.
 */
@Entity(tableName = "GeofenceModel")
@JsonClass(generateAdapter = true)
class GeofenceModel(
    val latitude: Double,
    val longitude: Double,
    val name: String,
    val radius: Float,
    val dwellTime: Int,
    val externalId: String = "",
    val transitionType: IntArray = IntArray(3),
    // Left out of the JSON (the adapter builds it from transitionAction) but stored by Room, so a
    // stored fence still knows the action of each transition.
    @Transient
    @ColumnInfo
    var transitionMap: MutableMap<Int, List<String?>>? = null,
    val id: Int
) {
    /**
     * A fence the SDK makes itself, named by its text id, with its number as the logging id.
     */
    @Ignore
    constructor(
        lat: Double, lon: Double, id: String, radius: Float, duration: Int,
        transitionTypes: IntArray, meta: String?, loggingId: Int
    ) : this(lat, lon, id, radius, duration, id, transitionTypes, null, loggingId)

    /**
     * Not stored by Room.
     */
    @Ignore
    var transitionAction: List<TransitionAction?>? = null
    /**
     * Left at 0, Room treats the key as unset and generates one on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var uid: Int = 0

    companion object {
        const val GEOFENCE_TABLE_NAME = "GeofenceModel"
        const val COLUMN_LATITUDE = "latitude"
        const val COLUMN_LONGITUDE = "longitude"
    }
}
