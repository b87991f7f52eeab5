/*
 * Holds the geofence payload found under the "data" key of a response.
 */
package com.valvilio.geosdk.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GeofenceFetchResponse(

    val data: GeofenceResponse

)
