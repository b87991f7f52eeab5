package com.valvilio.geosdk.data

import com.squareup.moshi.JsonQualifier

/**
 * Marks a String property that holds raw JSON: read and written as is by
 * [JsonStringJsonAdapterFactory].
 */
@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class JsonString
