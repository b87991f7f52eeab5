package com.valvilio.tech.mobile.analytics

import android.content.Context
import java.net.HttpCookie
import kotlin.jvm.JvmStatic

/**
 * Builds a single integration with the Analytics Server for tracking analytics events.
 */
abstract class AnalyticsManager {

    companion object {
        /**
         * Set only by init, and null until then.
         */
        internal var instance: AnalyticsManager? = null

        @JvmStatic
        fun setErrorCallback(errorCallback: ((exception: Exception) -> Unit)?) {
            // Stored on RealAnalyticsManager, so it is shared across instances and kept when init
            // runs again.
            RealAnalyticsManager.errorCallback = errorCallback
        }

        @JvmStatic
        fun getErrorCallback(): ((exception: Exception) -> Unit)? {
            return RealAnalyticsManager.errorCallback
        }

        /**
         * Returns the instance of the manager.
         * This instance should be used to call methods.
         */
        @JvmStatic
        fun instance(): AnalyticsManager? {
            // Every call made while uninitialized reports SdkNotInitializedException to the error
            // callback, if one is set, and still returns null. Callers use ?. for that reason.
            if (instance == null) {
                RealAnalyticsManager.errorCallback?.invoke(SdkNotInitializedException("Analytics SDK was not initialized."))
            }
            return instance
        }

        @JvmStatic
        @Deprecated("This SDK will drop usage of listener class",
            ReplaceWith("AnalyticsManager.setShouldTrackEventHandler { true }"))
        fun setShouldTrackEventHandler(handler: ShouldTrackEventHandler?) {
            // Only an explicit false blocks an event. A null handler lets every event through.
            RealAnalyticsManager.trackEventHandler = { handler?.shouldTrackEvent(it) != false }
        }

        /**
         * Handler to check whether a tracking should proceed.
         *
         * The lambda function that is passed in this method receives a String and returns a boolean.
         * Return `true` on the function to proceed with the tracking, or `false` to not perform the
         * tracking.
         */
        @JvmStatic
        fun setShouldTrackEventHandler(handler: (String) -> Boolean) {
            RealAnalyticsManager.trackEventHandler = handler
        }

        /**
         * Register a context specific instance of the analytics manager.
         */
        internal fun init(context: Context, isTest: Boolean = false) {
            // Replaces any existing instance. Each call builds a new manager.
            instance = RealAnalyticsManager(context, isTest)
        }
    }

    /**
     * Triggers the Processor/Middleware to process the given event.
     *
     * @param event The event to be processed.
     */
    internal abstract fun process(event: Event)

    /**
     * Adds a tracker to the list of trackers.
     *
     * @param tracker Tracker to be added.
     */
    @Throws(IllegalArgumentException::class)
    abstract fun add(tracker: Tracker)

    /**
     * Sets a custom tracking endpoint.
     *
     * @param url Url to be set.
     */
    abstract fun setEndpoint(url: String)

    /**
     * Call this to set the user id for tracking.
     * Set it to `null` to remove the current user id.
     *
     * @param userId User id to be set.
     */
    abstract fun setUserId(userId: String?)

    /**
     * Enables/disables tracking a GPS location event on session start.
     * Enabled by default.
     *
     * @param trackLastKnownLocation If the library should include a GPS event in the session start payload
     */
    abstract fun enableLocation(trackLastKnownLocation: Boolean)

    /**
     * Call this function to enable the SDK to track page views.
     * Only for works for activity based app.
     *
     * By default, RAT tracks visits by the time an activity is on resumed.
     *
     * Consider using [setShouldTrackEventHandler] for enabling/disabling tracker destination.
     */
    @Deprecated("Use {@link #setShouldTrackEventHandler(ShouldTrackEventHandler)} instead.")
    abstract fun enablePageViewTracking(trackPageViews: Boolean)

    /**
     * Clears the session ID cookies in the Android CookieJar.
     */
    internal abstract fun clearSessionUidCookie()

    /**
     * Invoke this function when app session is ended.
     */
    internal abstract fun onSessionEnd()

    /**
     * Set a string representation of the member identifier.
     * This identifier can be an email, a user ID or a member id.
     */
    abstract fun setMemberIdentifier(identifier: String)

    /**
     * Remove a string representation of the member identifier.
     */
    abstract fun removeMemberIdentifier()

    /**
     * Sets the given error as a member identifier error.
     */
    abstract fun setMemberError(error: Exception)

    /**
     * Set a configuration for cookie synchronization between webviews and the app itself.
     * Pass in a [WebCookieConfig] object for setting cookie synchronization. OR:
     * - Set to null to reset into empty cookie config.
     *
     * @param cookieConfig Pass in RAT cookie configuration, otherwise null resets to empty cookie
     * config object.
     */
    abstract fun setCookieConfig(cookieConfig:WebCookieConfig?)

    /**
     * Applied at startup from the SetRatCookiesGlobally manifest meta-data, default true.
     */
    abstract fun setRatCookiesGlobally(shouldSetRatCookiesGlobally: Boolean)

    /**
     * Applied at startup from the EnableWebTracking manifest meta-data, default false.
     */
    abstract fun enableWebTracking(trackWeb: Boolean)

    @Deprecated("This SDK will drop usage of listener class, use `getRpCookie(callback: (value: HttpCookie?) -> Unit, fetchError: ((exception: Exception?) -> Unit)?)` instead.")
    abstract fun getRpCookie(
        callback: RpCookieConsumer,
        fetchError: RpCookieErrorListener?,
    )

    /**
     * fetchError may be null, in which case a fetch failure has no listener.
     */
    abstract fun getRpCookie(callback: (value: HttpCookie?) -> Unit, fetchError: ((exception: Exception?) -> Unit)?)

    @Throws(PushConversionTrackingException::class)
    abstract fun trackPushConversionEvent(pushRequestIdentifier: String, pushConversionAction: String): Unit
}
