/*
 * Connects the tracker interface to the analytics library. track asks the manager for the Rp
 * cookie and sends its value or error to the callback through the two adapters, and logEvent sends
 * a named event with its data.
 */
package app.config.data

import com.valvilio.tech.mobile.analytics.AnalyticsManager
import com.valvilio.tech.mobile.analytics.RatTracker
import experiments.api.AnalyticsTracker

/**
 * Gets the RP cookie and logs analytics events.
 */
class AnalyticsAdapter : AnalyticsTracker {
    override fun track(
        analyticsManager: AnalyticsManager,
        callback: AnalyticsTracker.TrackingCallback
    ) {
        analyticsManager.getRpCookie(RpCookieAdapter(callback), RpCookieErrorAdapter(callback))
    }

    override fun logEvent(string: String, data: Map<String, Any>) {
        RatTracker.event(string, data).track()
    }
}
