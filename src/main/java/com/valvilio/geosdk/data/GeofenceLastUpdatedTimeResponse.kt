/*
 * Carries the lastUpdateTime string, required and non-null, from a response.
 */
package com.valvilio.geosdk.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GeofenceLastUpdatedTimeResponse(
    val lastUpdateTime: String,
)
