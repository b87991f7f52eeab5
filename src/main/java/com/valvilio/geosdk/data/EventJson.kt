/*
 * Wrapper serialized as a JSON object holding a single events list.
 */
package com.valvilio.geosdk.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EventJson(val events: List<Event>)
