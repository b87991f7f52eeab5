/*
 * Retrofit declaration of the one geofence-server call, which returns the time the server's fences
 * last changed.
 */
package com.valvilio.geosdk.api

import com.valvilio.geosdk.data.GeofenceLastUpdatedTimeResponseWrapper

import retrofit2.Call
import retrofit2.http.GET

interface GeofenceUpdateApi {
    /**
     * Relative path, resolved against the client's base URL.
     */
    @GET("api/geofence/last_updated_time")
    fun getLastUpdatedTime(): Call<GeofenceLastUpdatedTimeResponseWrapper>
}
