/*
 * Keeps one ApiClient and a fixed EventJson. Each uploadLocations call posts that same payload and
 * returns the ingestion response.
 */
package com.valvilio.geosdk.api

import com.valvilio.geosdk.data.EventJson
import com.valvilio.geosdk.data.IngestionResponseWrapper

class DataUploader(
    private val apiClient: ApiClient,
    private val eventJson: EventJson
) {
    suspend fun uploadLocations(): IngestionResponseWrapper {
        return apiClient.postEvents(eventJson)
    }
}
