/*
 * Retrofit interface that POSTs an EventJson body to upload_log, relative to the client's base
 * URL, and returns an IngestionResponseWrapper.
 */
package com.valvilio.geosdk.api

import com.valvilio.geosdk.data.EventJson
import com.valvilio.geosdk.data.IngestionResponseWrapper

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface DataIngestionApi {
    @POST("upload_log")
    fun postEvents(@Body eventJson: EventJson): Call<IngestionResponseWrapper>
}
