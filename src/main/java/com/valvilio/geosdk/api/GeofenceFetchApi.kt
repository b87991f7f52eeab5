/*
 * Retrofit interface that POSTs a GeofenceFetchRequest body to api/geofence/fetch, relative to the
 * base URL, and returns a GeofenceFetchResponse.
 */
package com.valvilio.geosdk.api

import com.valvilio.geosdk.data.GeofenceFetchRequest
import com.valvilio.geosdk.data.GeofenceFetchResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface GeofenceFetchApi {
    @POST("api/geofence/fetch")
    fun fetchGeofences(@Body geofenceModel: GeofenceFetchRequest): Call<GeofenceFetchResponse>
}
