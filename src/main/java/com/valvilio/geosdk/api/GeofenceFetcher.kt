/*
 * Keeps one ApiClient and a fixed GeofenceFetchRequest. Each fetchGeofences call resends that same
 * request and returns the client's response.
 */
package com.valvilio.geosdk.api

import com.valvilio.geosdk.data.GeofenceFetchRequest
import com.valvilio.geosdk.data.GeofenceFetchResponse

class GeofenceFetcher(
    private val apiClient: ApiClient,
    private val geofenceModel: GeofenceFetchRequest
) {
    suspend fun fetchGeofences(): GeofenceFetchResponse {
        return apiClient.fetchGeofences(geofenceModel)
    }
}
