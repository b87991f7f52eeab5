package com.valvilio.tech.mobile.push

import com.valvilio.tech.mobile.analytics.AnalyticsManager
import org.json.JSONException
import org.json.JSONObject

/**
 * A class responsible for handling a registered listener for rpCookie update completion
 * and exposing a method that allows creating a JSON formatted user attributes data.
 *
 * @property analyticsManager An instance of AnalyticsManager that performs querying rpCookie from Analytics.
 * @property rpCookieFetchListener An event handler that is notified when the rpCookie is retrieved.
 */
internal class PushDeviceTarget(private val analyticsManager: AnalyticsManager?) {
    private val log = PushLogger(PushDeviceTarget::class.java.simpleName)
    var rpCookieFetchListener: RpCookieFetchListener? = null

    constructor() : this(AnalyticsManager.instance())

    fun fetchRpCookie() {
        // When analyticsManager is null nothing is requested and the listener is never called. A
        // failed fetch is only logged, so the listener hears only about successful fetches, with a
        // null value when the cookie is absent.
        analyticsManager?.getRpCookie({ cookie ->
            this.rpCookieFetchListener?.onFetchComplete(cookie?.value)
        }, { exception ->
            log.error(exception,"Failed to fetch rpCookie from analytics")
        })
    }

    /**
     * It generates the simple string representation of the user's attributes.
     *
     * @param options (Optional) A key-value pair map containing the USER attributes.
     * @param rpCookie The rpCookie value to add to the tags, if any.
     * @return The JSON string of the "set_tags" request.
     */
    fun getJsonStringFromOptions(options: Map<String, Any?>?, rpCookie: String?) : String {
        val parentType = JSONObject()
        val body = JSONObject()
        val tags = JSONObject()

        try {
            options?.forEach {
                tags.put(it.key, it.value)
            }
            rpCookie?.let {
                // This is put after the options, so it overwrites any option that uses the
                // "_rpCookie" key.
                tags.put("_rpCookie", it)
            }
            // "remove" is sent only when an options map is given, even an empty one. With null
            // options only the cookie tag goes out, as append and update.
            body.put("mode", if (options == null) "append|update" else "append|update|remove")
            body.put("tags", tags)
            parentType.put("type", "set_tags")
            parentType.put("body", body)
        } catch (e: JSONException) {
            log.error(e, "Failed to create Json from options data")
            PushManager.errorCallback?.invoke(PushManager.PnpException(
                "Failed to create Json from options data", e))
        }

        return parentType.toString()
    }

    internal interface RpCookieFetchListener {
        /**
         * Callback for getting the string value of the rpCookie.
         *
         * @param rpCookie The fetched rpCookie value, or null if none was found.
         */
        fun onFetchComplete(rpCookie: String?)
    }
}
