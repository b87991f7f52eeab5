package com.valvilio.geosdk.data

import com.valvilio.geosdk.storage.GeofenceModel
import com.squareup.moshi.JsonClass

/**
 * Represents the geofence response from the server
 */
@JsonClass(generateAdapter = true)
data class GeofenceResponse(
    val geofences: List<GeofenceModel>
)
