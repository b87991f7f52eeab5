/*
 * Pairs a status string with the last-update payload under data.
 */
package com.valvilio.geosdk.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GeofenceLastUpdatedTimeResponseWrapper(
    val status: String,
    val data: GeofenceLastUpdatedTimeResponse,
)
