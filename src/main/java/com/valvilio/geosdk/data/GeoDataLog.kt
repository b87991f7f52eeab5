package com.valvilio.geosdk.data

import com.squareup.moshi.JsonClass

/**
 * Data class representing a geolocation log event.
 */
@JsonClass(generateAdapter = true)
data class GeoDataLog(
    /** Latitude coordinate */
    val latitude:Double,
    /** Longitude coordinate */
    val longitude:Double,
    /** Altitude */
    val altitude: Double,
    /** Speed */
    val speed:Float,
    /** Location accuracy */
    val accuracy: Float,
    /** Location provider name */
    val provider: String?,
    /** Bearing */
    val bearing: Float,
    /** Timestamp of the location */
    val geoTimestamp: Long,
    /** IP address of the device */
    val ipAddress : String?,
    /** Platform identifier */
    val platform : String,
    val mcn : String?,
    val mnetw : Int,
    val advertisingId : String?
)
