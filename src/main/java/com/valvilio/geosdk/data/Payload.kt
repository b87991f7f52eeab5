/*
 * Immutable record of one location fix plus network, device, user and geofence-event details.
 * Latitude, longitude, timestamp, source, platform and mnetw are non-null, while the other text
 * fields and geofence may be null.
 */
package com.valvilio.geosdk.data

import com.valvilio.geosdk.storage.GeofenceModel

data class Payload(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double,
    val speed: Float,
    val accuracy: Float,
    val provider: String?,
    val bearing: Float,
    val timestamp: Long,
    val source: String,
    val ipAddress: String?,
    val platform: String,
    val mcn: String?,
    val mnetw: Int,
    val advertisingId: String?,
    val userAction: String?,
    val geoEventId: String?,
    val evenType: Int?,
    val geofence: GeofenceModel?,
    val eventAction: String?,
    val eventDetail: String?,
    val deviceId: String?,
    val userId: String?,
    val easyId: String?
)
