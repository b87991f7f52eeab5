/*
 * Builds a Retrofit client for either the geofence or the ingest API. The API type and the
 * GeoSDKUtil environment together choose the auth token and base URL. The builder then appends
 * authorization, app, device and SDK headers to the given list and installs them through a header
 * interceptor, together with a logging interceptor that filters credentials. Responses are
 * converted with Moshi using the SDK's custom adapters. The first overload seeds the header list
 * with appId and subKey before delegating.
 */
package com.valvilio.geosdk.api

import android.os.Build

import com.valvilio.geosdk.AuthenticationStore
import com.valvilio.geosdk.data.GeofenceAdapter
import com.valvilio.geosdk.data.JsonStringJsonAdapterFactory
import com.valvilio.geosdk.data.PayloadAdapter
import com.valvilio.geosdk.util.GeoSDKUtil
import com.valvilio.tech.mobile.sdkutils.AppInfo
import com.valvilio.tech.mobile.sdkutils.network.OkHttpUtils
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import okhttp3.OkHttpClient
import okhttp3.internal.platform.Platform
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

internal fun createRetrofitClient(
    apiType: String,
    rasAppId: String,
    subscriptionKey: String,
    logging: Boolean,
): Retrofit {
    // The list is mutable because the delegate appends further headers to it.
    return createRetrofitClient(
        apiType,
        mutableListOf(
            "appId" to rasAppId,
            "subKey" to subscriptionKey
        ),
        logging
    )
}

internal fun getNetworkLoggingInterceptor(logging: Boolean): HttpLoggingInterceptor {
    val networkLoggingInterceptor = HttpLoggingInterceptor { message ->
        // Lines carrying credentials are not logged.
        if (!message.contains("Authorization") && !message.contains("subKey")) {
            Platform.get().log(message)
        }
    }
    // NONE turns the interceptor off entirely, so no lines are logged when logging is false.
    networkLoggingInterceptor.level =
        if (logging) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE

    return networkLoggingInterceptor
}

internal fun createRetrofitClient(
    apiType: String,
    headers: MutableList<Pair<String, String>>,
    logging: Boolean,
): Retrofit {
    val baseUrl: String?
    val authToken: String

    // Geofence tokens get a "Bearer " prefix and an extra Csrf-Token header, while ingest tokens
    // are sent exactly as AuthenticationStore returns them.
    if (apiType == "geofence") {
        if (GeoSDKUtil.geoSDKEnv == "staging") {
            authToken = "Bearer ${AuthenticationStore().stagingGeofenceAuthToken()}"
            baseUrl = "https://stg-geofence.api.example"
        } else {
            authToken = "Bearer ${AuthenticationStore().geofenceAuthToken()}"
            baseUrl = "https://geofence.api.example/"
        }
        headers.add("Csrf-Token" to "nocheck")
    } else if (apiType == "ingest") {
        if (GeoSDKUtil.geoSDKEnv == "staging") {
            authToken = AuthenticationStore().stagingIngestionAuthToken()
            baseUrl = "https://stg-ingest.api.example/"
        } else {
            authToken = AuthenticationStore().ingestionAuthToken()
            baseUrl = "https://ingest.api.example/"
        }
    } else {
        // Any other apiType leaves baseUrl null, so all the headers and the client are built and
        // then the baseUrl call below throws.
        authToken = "Bearer "
        baseUrl = null
    }

    // This mutates the caller's list, so a list passed in grows by these entries on each call.
    headers.add("Authorization" to authToken)
    val appInfo = AppInfo.instance
    headers.add("appName" to appInfo.name)
    // The appVersion header is left out when AppInfo has no version.
    appInfo.version?.let { headers.add("appVersion" to it) }
    headers.add("deviceModel" to android.os.Build.MODEL)
    headers.add("deviceOS" to android.os.Build.VERSION.RELEASE)
    headers.add("sdkVersion" to "3.1.1")
    headers.add("sdkName" to "GeoSDK")

    val okHttpClientBuilder = OkHttpUtils.addHeaderInterceptor(
        OkHttpClient.Builder(),
        *(headers.toTypedArray())
    )
    val okHttpClient = okHttpClientBuilder
        .addNetworkInterceptor(getNetworkLoggingInterceptor(logging))
        .build()

    // Moshi consults adapters in the order they are added, so the custom adapters take precedence
    // and the reflective KotlinJsonAdapterFactory acts only as the fallback.
    val moshi = Moshi.Builder()
        .add(JsonStringJsonAdapterFactory())
        .add(PayloadAdapter())
        .add(GeofenceAdapter())
        .add(KotlinJsonAdapterFactory())
        .build()

    return Retrofit.Builder()
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .client(okHttpClient)
        .baseUrl(
            baseUrl
                ?: throw UninitializedPropertyAccessException("lateinit property baseUrl has not been initialized")
        )
        .build()
}
