package com.valvilio.geosdk.data

import com.squareup.moshi.JsonClass

/**
 * Triggered action for geofence Transition
 */
@JsonClass(generateAdapter = true)
data class TransitionAction(
    val transitionType: IntArray = IntArray(3),
    @JsonString val actionDetail: String?,
    val action: String?
)
