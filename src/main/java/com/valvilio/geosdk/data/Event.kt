/*
 * Moshi-serializable event with id, payload and prod defaulting to "sdk_geo".
 */
package com.valvilio.geosdk.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Event(val id: String, val prod : String = "sdk_geo", val payload: Payload)
