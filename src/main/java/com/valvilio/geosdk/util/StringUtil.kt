package com.valvilio.geosdk.util

/**
 * An empty string reads as no value.
 */
internal fun String?.orNullIfEmpty(): String? = if (isNullOrEmpty()) null else this
