/*
 * Passes a fetched Rp cookie's value to the tracking callback. A null cookie is reported as a
 * failure instead, which PitariClient passes on to its caller.
 */
package app.config.data

import com.valvilio.tech.mobile.analytics.RpCookieConsumer
import experiments.api.AnalyticsTracker
import java.net.HttpCookie

/**
 * Callback to receive fetched Rp Cookie.
 */
class RpCookieAdapter(private val callback: AnalyticsTracker.TrackingCallback) : RpCookieConsumer {
    override fun accept(cookie: HttpCookie?) {
        if (cookie == null) {
            callback.onFailure(Throwable("Rp Cookie could not be fetched"))
        } else {
            callback.onSuccess(cookie.value)
        }
    }
}
