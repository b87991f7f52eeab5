/*
 * Models one analytics event that can be serialized. It holds a name, a parameter map and the time
 * it was created, and track hands it to AnalyticsManager. The nested Parameter and Name companions
 * hold the string keys and event names that callers use.
 */
package com.valvilio.tech.mobile.analytics

import java.io.Serializable

/**
 * Class for a single event.
 *
 * @constructor Creates an [Event] with custom event name and event parameters.
 * @param [name] the event name.
 * @param [params] optional custom parameters related to the tracking [Event].
 */
class Event(val name: String, params: Map<String, Any?>? ) : Serializable {
    /**
     * The timestamp is taken when the Event is constructed, not when track is called, so an event
     * built earlier and tracked later keeps the earlier time.
     */
    val time: Long = System.currentTimeMillis() // Time in milliseconds
    /**
     * A null params argument gets a new empty HashMap. Otherwise the caller's map itself is
     * stored, so later changes to that map show up here. Serializing the event also needs every
     * value in it to be serializable.
     */
    val parameters: Map<String, Any?> = params ?: HashMap()

    /**
     * These are constants in an interface companion, reached as Event.Parameter.TRACKING_ID, and
     * used as keys in parameters.
     */
    interface Parameter {
        companion object {
            const val TRACKING_ID           = "tracking_id"
            const val PNP_CLIENT_ID         = "pnpClientId"
            const val PNP_DEVICE_ID         = "deviceId"
            const val VISIT_PAGE_ID         = "page_id"
            const val REQUEST_ID            = "push_request_id"

            const val DISCOVER_TAP_APP_ID           = "prApp"
            const val DISCOVER_TAP_APP_REDIRECT     = "prStoreUrl"

            // Conversion extras keys
            const val CONVERSION_ACTION             = "push_cv_action"

            // Constants for content push
            const val CONTENT_PUSH_LOAD_TYPE = "load_type"
            const val CONTENT_PUSH_PAGE_URL = "page_url"
            const val CONTENT_PUSH_REFERRER_URL = "referrer_url"

            // Keys for Card Info
            const val CARDINFO_EXTRA_SESSION_END_KEY = "card_info_end_key"
        }
    }

    /**
     * All names share the "_rem_" prefix and are reached as Event.Name.VISIT.
     */
    interface Name {
        companion object {
            // Section: Default event names
            const val VISIT          = "_rem_visit"

            // Section: Automatically event tracking
            const val SESSION_START = "_rem_launch"

            const val LOGOUT        = "_rem_logout"

            const val SESSION_END   = "_rem_end_session"

            const val INITIAL_LAUNCH = "_rem_init_launch"

            const val APP_INSTALL   = "_rem_install"

            const val APP_UPDATE    = "_rem_update"

            const val LOGIN         = "_rem_login"

            const val LOGIN_FAILURE  = "_rem_login_failure"

            const val PUSH_RECEIVED = "_rem_push_received"

            const val PUSH_AUTO_REGISTER = "_rem_push_auto_register"

            const val PUSH_AUTO_UNREGISTER = "_rem_push_auto_unregister"

            const val PUSH_NOTIFY   = "_rem_push_notify"

            const val PUSH_CONVERSION   = "_rem_push_cv"

            const val IAM_IMPRESSIONS = "_rem_iam_impressions"

            // Discover tracking events
            const val DISCOVER_SHOWMORE_PREVIEW    = "_rem_discover_discoverpreview_showmore"

            const val DISCOVER_TAP_PREVIEW          = "_rem_discover_discoverpreview_tap"

            const val DISCOVER_TAP_PAGE             = "_rem_discover_discoverpage_tap"

            const val DISCOVER_VISIT_PREVIEW        = "_rem_discover_discoverpreview_visit"

            const val DISCOVER_VISIT_PAGE           = "_rem_discover_discoverpage_visit"

            const val DISCOVER_REDIRECT_PREVIEW     = "_rem_discover_discoverpreview_redirect"

            const val DISCOVER_REDIRECT_PAGE        = "_rem_discover_discoverpage_redirect"
        }
    }

    companion object {
        /**
         * Fixed so the serialized form stays compatible between builds; changing it makes Java
         * deserialization of previously stored Events fail.
         */
        private const val serialVersionUID = -7806440382743754631L
    }

    fun track() {
        // When AnalyticsManager.instance() returns null, the safe call skips process and the event
        // is dropped without any error.
        AnalyticsManager.instance()?.process(this)
    }
}
