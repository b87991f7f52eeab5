/*
 * Suspending wrapper that asks the ApiClient for the geofence last-updated time and returns that
 * response unchanged.
 */
package com.valvilio.geosdk.api

import com.valvilio.geosdk.data.GeofenceLastUpdatedTimeResponseWrapper

class GeofenceUpdater(
    private val apiClient: ApiClient
) {
    suspend fun getLastUpdateTime(): GeofenceLastUpdatedTimeResponseWrapper {
        return apiClient.getGeofenceLastUpdatedTime()
    }
}
