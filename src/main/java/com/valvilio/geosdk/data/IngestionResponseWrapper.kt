/*
 * Pairs a status string with the IngestionResponse payload it carries.
 */
package com.valvilio.geosdk.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IngestionResponseWrapper(
    val status: String,
    val data: IngestionResponse
)
