/*
 * Sends tracking events to the analytics library. Custom events go out under their own name. Every
 * other event is sent as a "pv" event, and its parameters are also passed to setCustomKeys.
 */
package tv.tok.visselkobe

import app.tracking.TrackEvent
import app.tracking.Tracker
import com.valvilio.tech.mobile.analytics.Event
import com.valvilio.tech.mobile.analytics.RatTracker
import tv.tok.visselkobe.core.idsdk.extension.setCustomKeys

class AnalyticsEventTracker : Tracker {
    override fun track(trackEvent: TrackEvent) {
        val params = trackEvent.params

        if (trackEvent is TrackEvent.CustomEvent) {
            Event(trackEvent.name, params).track()
        } else {
            RatTracker.event(
                "pv",
                params,
            ).track()
            setCustomKeys(params)
        }
    }
}
