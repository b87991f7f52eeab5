package com.valvilio.tech.mobile.analytics

/**
 * The errors this SDK hands to the error callback.
 */
open class AnalyticsException(message: String, cause: Throwable? = null) : Exception(message, cause)
