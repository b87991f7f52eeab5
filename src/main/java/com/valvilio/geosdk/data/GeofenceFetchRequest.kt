/*
 * A Moshi-generated adapter serializes this geofence fetch request: a centre point, a radius and
 * an enabled flag that defaults to "true".
 */
package com.valvilio.geosdk.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GeofenceFetchRequest(val latitude: Double,
                                val longitude: Double,
                                val radius: Float,
                                val enabled: String = "true")
