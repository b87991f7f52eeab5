package com.valvilio.geosdk.storage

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
internal class GeofenceModel(
    val latitude: Double,
    val longitude: Double,
    val name: String,
    val radius: Float,
    val dwellTime: Int,
    val externalId: String = "",
    val transitionType: IntArray = IntArray(3),
    @Transient
    var transitionMap: Map<Int, List<String>>? = null,
    val id: Int
) {
    /**
     * Not stored by Room.
     */
    @Ignore
    var transitionAction: List<TransitionAction>? = null
    /**
     * Left at 0, Room treats the key as unset and generates one on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var uid: Int = 0
}
