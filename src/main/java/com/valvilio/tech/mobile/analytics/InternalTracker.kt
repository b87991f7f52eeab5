/*
 * Tracker whose endpoint can be swapped at runtime, so subclasses must supply both process and
 * changeEndpoint.
 */
package com.valvilio.tech.mobile.analytics

import android.content.Context

/**
 * A tracker of this SDK that sends to an endpoint which AnalyticsManager.setEndpoint can change.
 */
abstract class InternalTracker : Tracker {
    abstract fun changeEndpoint(context: Context, url: String)
}
