/*
 * Forwards an Rp cookie fetch error from the analytics library, unchanged, to the tracking
 * callback's onFailure.
 */
package app.config.data

import com.valvilio.tech.mobile.analytics.RpCookieErrorListener
import experiments.api.AnalyticsTracker

/**
 * Callback to handle errors in fetching Rp Cookie.
 */
class RpCookieErrorAdapter(private val callback: AnalyticsTracker.TrackingCallback) : RpCookieErrorListener {
    override fun onFetchError(error: Exception?) {
        callback.onFailure(error!!)
    }
}
