/*
 * Turns broadcasts sent by other SDKs into cache updates and analytics events. start() registers
 * this receiver for all twelve action strings in Action, and onReceive matches the intent's
 * action. Login, logout and easy id actions write LocalCache through one Editor chain; push and
 * discover actions build an Event, some with string parameters read from extras, and track it.
 * Each branch ends in return, so one intent is handled by at most one branch.
 */
package com.valvilio.tech.mobile.analytics

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.valvilio.tech.mobile.sdkutils.StringExtension.getSha256HashData

// Broadcasted events from other SDKs.
@Deprecated("Support for LocalBroadcastManager will be removed. " +
        "Apps should use {@link Event} instead")
internal class LegacySdkEventReceiver(private val cache: LocalCache) : BroadcastReceiver() {
    private val log = AnalyticsLogger()

    /**
     * True only when push_request_id is present and holds a non-empty string; getStringExtra
     * returns null for a missing or non-string extra, which the elvis turns into false.
     */
    private fun requestIdIsNonEmptyString(intent: Intent): Boolean = intent.hasExtra(
        "push_request_id"
    ) && intent.getStringExtra("push_request_id")?.isNotEmpty() ?: false

    // Fetch tracking id from payload for push related events.
    private fun retrieveTrackingId(intent: Intent): String? {
        // Sources are tried in a fixed order: rid, then notification_id, then a hash of message,
        // and a hash of title only when there is no message. A null result means no source was
        // usable, and the push branches then track nothing.
        return if (intent.hasExtra("rid")) {
            "rid:" + intent.getStringExtra("rid")
        } else if (intent.hasExtra("notification_id")) {
            "nid:" + intent.getStringExtra("notification_id")
        } else {
            // Message and title text is hashed with getSha256HashData and prefixed with msg:, so
            // the raw text never goes into the id.
            if (intent.hasExtra("message")) {
                intent.getStringExtra("message")?.getSha256HashData()
                        ?.let { "msg:$it" }
            } else {
                intent.getStringExtra("title")?.getSha256HashData()
                        ?.let { "msg:$it" }
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent) {
        val action = intent.action
        // Shared by the branches that send extras as parameters; branches without parameters pass
        // null instead.
        val data = HashMap<String, String>()
        if (action != null) {
            when (action) {
                Action.APP_LOGIN -> {
                    // SharedPreferences.apply updates the in-memory values at once and writes to
                    // disk later, so reads right after this see the logged-in state; the login
                    // method is stored even when the extra is absent, as null.
                    cache.edit()
                        .putLoggedIn(true)
                        .putLoginMethod(intent.getStringExtra("loginMethod"))
                        .apply()
                    // Tracked with no parameters; the login method only reaches the cache.
                    val event = Event("_rem_login", null)
                    event.track()
                    return
                }
                Action.APP_LOGOUT -> {
                    // Passing null to putString removes that key, so logout drops the login
                    // method, broadcasted user id and easy id while keeping any stored user id.
                    cache.edit()
                        .putLoggedIn(false)
                        .putLoginMethod(null)
                        .putLogoutMethod(intent.getStringExtra("logoutMethod"))
                        .putBroadcastedUserId(null)
                        .putEasyId(null)
                        .apply()
                    val event = Event("_rem_logout", null)
                    event.track()
                    return
                }
                Action.EASY_ID -> {
                    // Stores the broadcast id as the easy id and as the broadcasted user id;
                    // getUserId() falls back to the broadcast id when no user id is stored.
                    cache.edit()
                            .putBroadcastedUserId(intent.getStringExtra(EASY_ID_INTENT_EXTRA))
                            .putEasyId(intent.getStringExtra(EASY_ID_INTENT_EXTRA))
                            .apply()
                    return
                }
                Action.PUSH_NOTIFY -> {
                    // Returns without tracking when retrieveTrackingId finds no source.
                    val trackingId = retrieveTrackingId(intent) ?: return
                    val trackingData = mapOf(
                        "tracking_id" to trackingId
                    )
                    // An immutable map is enough here since tracking_id is the only parameter.
                    val event = Event("_rem_push_notify", trackingData)
                    event.track()
                    return
                }
                Action.PUSH_RECEIVED -> {
                    val trackingId = retrieveTrackingId(intent) ?: return
                    data["tracking_id"] = trackingId
                    // push_request_id is added only when non-empty; otherwise the event carries
                    // tracking_id alone.
                    if (requestIdIsNonEmptyString(intent)) {
                        val pushRequestId =
                            intent.getStringExtra("push_request_id")
                        data["push_request_id"] = pushRequestId.toString()
                    }
                    val event = Event("_rem_push_received", data)
                    event.track()
                    return
                }
                Action.DISCOVER_VISIT_PREVIEW -> {
                    val event = Event("_rem_discover_discoverpreview_visit", null)
                    event.track()
                    return
                }
                Action.DISCOVER_REDIRECT_PREVIEW -> {
                    // A present but null or non-string prApp or prStoreUrl is sent as an empty
                    // string, so the key still appears; a missing extra leaves the key out.
                    if (intent.hasExtra("prApp")) {
                        data["prApp"] =
                            intent.getStringExtra("prApp") ?: ""
                    }
                    if (intent.hasExtra("prStoreUrl")) {
                        data["prStoreUrl"] =
                            intent.getStringExtra("prStoreUrl") ?: ""
                    }
                    val event = Event("_rem_discover_discoverpreview_redirect", data)
                    event.track()
                    return
                }
                Action.DISCOVER_SHOWMORE_PREVIEW -> {
                    val event = Event("_rem_discover_discoverpreview_showmore", null)
                    event.track()
                    return
                }
                // Same extra handling as the redirect branches, with prApp only.
                Action.DISCOVER_TAP_PREVIEW -> {
                    if (intent.hasExtra("prApp")) {
                        data["prApp"] =
                            intent.getStringExtra("prApp") ?: ""
                    }
                    val event = Event("_rem_discover_discoverpreview_tap", data)
                    event.track()
                    return
                }
                Action.DISCOVER_VISIT_PAGE -> {
                    val event = Event("_rem_discover_discoverpage_visit", null)
                    event.track()
                    return
                }
                // Same parameters as DISCOVER_REDIRECT_PREVIEW; only the event name differs.
                Action.DISCOVER_REDIRECT_PAGE -> {
                    if (intent.hasExtra("prApp")) {
                        data["prApp"] =
                            intent.getStringExtra("prApp") ?: ""
                    }
                    if (intent.hasExtra("prStoreUrl")) {
                        data["prStoreUrl"] = intent.getStringExtra(
                            "prStoreUrl"
                        ) ?: ""
                    }
                    val event = Event("_rem_discover_discoverpage_redirect", data)
                    event.track()
                    return
                }
                Action.DISCOVER_TAP_PAGE -> {
                    if (intent.hasExtra("prApp")) {
                        data["prApp"] =
                            intent.getStringExtra("prApp") ?: ""
                    }
                    val event = Event("_rem_discover_discoverpage_tap", data)
                    event.track()
                    return
                }
                else -> return
            }
        }
    }

    /**
     * Each action added here needs a branch in onReceive, or its broadcasts fall through to the
     * else and are ignored; a branch whose action is not added here never runs.
     */
    fun start(ctx: Context) {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Action.APP_LOGIN)
        intentFilter.addAction(Action.EASY_ID)
        intentFilter.addAction(Action.APP_LOGOUT)
        intentFilter.addAction(Action.PUSH_NOTIFY)
        intentFilter.addAction(Action.PUSH_RECEIVED)
        intentFilter.addAction(Action.DISCOVER_VISIT_PREVIEW)
        intentFilter.addAction(Action.DISCOVER_REDIRECT_PREVIEW)
        intentFilter.addAction(Action.DISCOVER_SHOWMORE_PREVIEW)
        intentFilter.addAction(Action.DISCOVER_TAP_PREVIEW)
        intentFilter.addAction(Action.DISCOVER_VISIT_PAGE)
        intentFilter.addAction(Action.DISCOVER_REDIRECT_PAGE)
        intentFilter.addAction(Action.DISCOVER_TAP_PAGE)
        Util.registerBroadcastReceiver(ctx, this, intentFilter)
    }

    companion object {
        private const val EASY_ID_INTENT_EXTRA = "easyid"
        /**
         * Prefixes every Action constant; senders must use the same full strings for this receiver
         * to match them.
         */
        private const val EVENTS_PREFIX = "com.valvilio.esd.sdk.events."
    }

    /**
     * Compile-time constants, so each value is the prefix and suffix joined, for example
     * EVENTS_PREFIX followed by user.login for APP_LOGIN.
     */
    internal object Action {
        const val APP_LOGIN: String = EVENTS_PREFIX + "user.login"
        const val EASY_ID: String = EVENTS_PREFIX + "user.easyid"
        const val APP_LOGOUT: String = EVENTS_PREFIX + "user.logout"
        const val PUSH_NOTIFY: String = EVENTS_PREFIX + "push.notify"
        const val PUSH_RECEIVED: String = EVENTS_PREFIX + "push.received"
        const val DISCOVER_VISIT_PREVIEW: String = EVENTS_PREFIX + "discover.visitpreview"
        const val DISCOVER_REDIRECT_PREVIEW: String = EVENTS_PREFIX + "discover.redirectpreview"
        const val DISCOVER_SHOWMORE_PREVIEW: String = EVENTS_PREFIX + "discover.showmorepreview"
        const val DISCOVER_TAP_PREVIEW: String = EVENTS_PREFIX + "discover.tappreview"
        const val DISCOVER_VISIT_PAGE: String = EVENTS_PREFIX + "discover.visitpage"
        const val DISCOVER_REDIRECT_PAGE: String = EVENTS_PREFIX + "discover.redirectpage"
        const val DISCOVER_TAP_PAGE: String = EVENTS_PREFIX + "discover.tappage"
    }
}
