package com.valvilio.tech.mobile.analytics

/**
 * An AnalyticsException that carries a message only and never a cause.
 */
class TrackerNotInitializedException(message: String) : AnalyticsException(message)
