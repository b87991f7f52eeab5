/*
 * Implements an analytics manager that filters events, adds user, session, location and launch
 * metadata to them, and passes each one to every registered tracker. Construction starts the
 * lifecycle and legacy receivers, creates a session id, gets the cookie fetcher and starts a
 * background advertising-ID lookup on the single-thread executor. Until that lookup finishes,
 * process queues events in pendingEvents, and the lookup's finally block then drains them.
 * Web-tracking and cookie-config calls read the loadingAdvertisingId and trackWeb flags to decide
 * whether the UID cookie is written now or after the lookup.
 */
package com.valvilio.tech.mobile.analytics

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import androidx.annotation.VisibleForTesting
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.valvilio.tech.mobile.analytics.MetaData.LoginMethod
import com.valvilio.tech.mobile.analytics.MetaData.LogoutMethod
import com.valvilio.tech.mobile.sdkutils.AppInfo
import java.net.HttpCookie
import java.util.Date
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * When webCookie is null, a WebCookieManager is only created when a cookie method first needs it.
 * When isTest is true, coroutines use Dispatchers.IO and one event is queued up front.
 */
internal class RealAnalyticsManager(
    ctx: Context,
    webCookie: WebCookieManager? = null,
    private val cache: LocalCache = LocalCache.getInstance(ctx),
    private val executor: ExecutorService = Executors.newSingleThreadExecutor(),
    isTest: Boolean = false
) : AnalyticsManager() {

    companion object {
        /**
         * Shared by all instances; process only checks it when trackEventHandler is null.
         */
        @VisibleForTesting
        internal val disabledEvents: ArrayList<String> = ArrayList()

        var errorCallback: ((Exception) -> Unit)? = null

        /**
         * Replaces the whole list instead of appending, so passing an empty list re-enables every
         * event.
         */
        fun setDisabledEventList(events: List<String>) {
            disabledEvents.clear()
            disabledEvents.addAll(events)
        }

        /**
         * Takes precedence over disabledEvents when set: returning false for an event name drops
         * that event.
         */
        var trackEventHandler: ((name: String) -> Boolean)? = null
    }

    /**
     * Written on the executor thread and read by buildMetaData; stays null if the lookup fails or
     * returns no info.
     */
    @VisibleForTesting internal var advertisingId: String? = null
    private val context: Context = ctx.applicationContext
    private val log: AnalyticsLogger = AnalyticsLogger()
    private val trackers: ArrayList<Tracker> = ArrayList()
    private val activityLifecycleObserver: ActivityLifecycleObserver =
        ActivityLifecycleObserver(this.context)
    private val locationManager: GeoLocationManager = GeoLocationManager(this.context)
    private val webCookieManager: WebCookieManager by lazy {
        webCookie ?: WebCookieManager()
    }
    private var sessionId: String = ""
    /**
     * Set once at construction; onSessionEnd renews sessionId but not this date.
     */
    private val sessionStartDate: Date = Date()
    private var trackLastKnownLocation: Boolean = true
    /**
     * Every append and every drain happens inside synchronized(pendingEvents).
     */
    @VisibleForTesting internal val pendingEvents: ArrayList<Event> = ArrayList(10)
    /**
     * True from the start of loadAdvertisingId until its finally block takes the pendingEvents
     * lock to drain the queue.
     */
    @VisibleForTesting internal val loadingAdvertisingId = AtomicBoolean(false)
    @VisibleForTesting internal val trackWeb = AtomicBoolean(false)
    /**
     * Used both to launch event coroutines and as the withContext target for metadata building and
     * tracker dispatch.
     */
    @VisibleForTesting internal var coroutineContext: CoroutineContext = Dispatchers.Default
    @VisibleForTesting internal var rpCookieFetcher: RpCookieFetcher

    constructor(ctx: Context, isTest: Boolean = false) : this(ctx, WebCookieManager(), isTest = isTest)

    init {
        // The queued "test" event is processed with the other pending events once the
        // advertising-ID lookup ends.
        if (isTest) {
            coroutineContext = Dispatchers.IO
            pendingEvents.add(Event("test", null))
        }
        val sdkEventReceiver = LegacySdkEventReceiver(cache)
        sdkEventReceiver.start(this.context)
        activityLifecycleObserver.start(this.context)
        val eventReceiver = LegacyEventReceiver()
        eventReceiver.start(this.context)
        sessionId = generateSessionId()
        val endpoint: String = AppMetaDataUtil.getEndpoint(this.context)
        rpCookieFetcher = RpCookieFetcher.getInstance(this.context, endpoint)
        loadAdvertisingId()
        // Each discovered factory's tracker goes through add, so two factories that build the same
        // tracker class make the constructor throw IllegalArgumentException.
        val classLoader = RealAnalyticsManager::class.java.classLoader!!
        for (trackerFactory in Util.discoverTrackerFactories(classLoader)) {
            add(trackerFactory.build(this.context))
        }
    }

    /**
     * Marks the user as logged in, stores the identifier as easyId, clears the broadcast user id
     * and the login and logout methods, then tracks _rem_login.
     */
    override fun setMemberIdentifier(identifier: String) {
        setMemberIdentifierCache(true, identifier)
        Event("_rem_login", null).track()
    }

    private val appVersion: String
        /**
         * Falls back to an empty string when AppInfo reports no version.
         */
        @SuppressLint("PrivateApi")
        get() = AppInfo.getInstance().version ?: ""

    private fun generateSessionId(): String = UUID.randomUUID().toString()

    /**
     * Builds a MetaData object which contains information about a user, location, app state, etc.
     */
    private suspend fun buildMetaData(): MetaData = withContext(coroutineContext) {
        val state = activityLifecycleObserver.state
        val metaData = MetaData()
        metaData.loginMethod = LoginMethod.fromString(cache.getLoginMethod())
        metaData.logoutMethod = LogoutMethod.fromString(cache.getLogoutMethod())
        metaData.userId = cache.getUserId()
        metaData.loggedIn = cache.isLoggedIn()
        metaData.advertisingId = advertisingId
        metaData.sessionId = sessionId
        metaData.sessionStart = sessionStartDate
        metaData.deviceId = Ckp.deviceIdentifier()

        // Location is read only while enableLocation has left tracking on (the default) and the
        // location manager reports location enabled; otherwise it is null.
        val latLocation: android.location.Location? = if (trackLastKnownLocation && locationManager.isLocationEnabled())
            locationManager.getLocationInfo().location else null
        metaData.lastKnownLocation = latLocation
        metaData.currentVersion = appVersion
        metaData.lastVersion = state.lastVersion
        metaData.lastVersionLaunches = state.lastVersionLaunches
        metaData.initialLaunch = state.initialLaunchDate
        metaData.lastLaunch = state.lastLaunchDate
        metaData.lastUpdate = state.lastUpdateDate
        metaData.currentActivity = state.currentPage()
        metaData.origin = ""

        // Origin is "external" only when the current activity's intent is ACTION_MAIN with a
        // non-empty target class that differs from the recorded launch activity. For example, a
        // MAIN intent targeting a.B while launchActivityName is a.A gives "external"; the same
        // target, another action, or no intent gives "internal".
        var origin = "internal"
        metaData.currentActivity?.let {
            if (it.intent != null) {
                val intent: Intent = it.intent
                val launchActivityName: String? = activityLifecycleObserver.launchActivityName
                val targetClassName: String = Util.readIntentTargetClassName(intent)

                origin = if (targetClassName.isNotEmpty() &&
                    launchActivityName != targetClassName &&
                    Intent.ACTION_MAIN == intent.action
                ) {
                    "external"
                } else {
                    "internal"
                }
            }
        }
        metaData.origin = origin
        metaData.easyId = cache.getEasyId()
        metaData
    }

    private suspend fun startProcess(event: Event, currentMetaData: MetaData): Boolean = withContext(coroutineContext) {
        // tracker.process is called before the ||, so every tracker gets the event even after one
        // has returned true. Results false, true, false give true.
        trackers.fold(false) { hasProcessed, tracker ->
            tracker.process(event, currentMetaData) || hasProcessed
        }
    }

    @Suppress("TooGenericExceptionCaught")
    private fun loadAdvertisingId() {
        // Set before submitting the lookup so that events tracked right after construction are
        // queued instead of built without an advertising ID.
        loadingAdvertisingId.set(true)
        executor.submit {
            try {
                try {
                    val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                    if (adInfo != null) {
                        advertisingId = adInfo.id
                    }
                } catch (e: Exception) {
                    log.debug(e, "Retrieving Google advertising ID failed")
                    errorCallback?.invoke(AnalyticsException("Retrieving Google advertising ID failed", e))
                }
            } finally {
                // The flag is cleared inside the lock, so a concurrent process call either queued
                // its event before the drain or launches it directly. The nested process calls
                // re-enter this same lock and, seeing the flag false, launch coroutines instead of
                // appending to the list being iterated.
                synchronized(pendingEvents) {
                    loadingAdvertisingId.set(false)
                    log.debug("Processing %d Pending Events \uD83C\uDF89!", pendingEvents.size)
                    try {
                        pendingEvents.forEach {
                            process(it)
                        }
                    } catch (exception: Exception) {
                        log.warn(
                            exception,
                            "\uD83D\uDCA5 %d pending events were dropped from processing. This should not happen, please report it to the analytics SDK team https://wiki.example/analytics-sdk",
                            pendingEvents.size
                        )
                        errorCallback?.invoke(
                            AnalyticsException("Pending ${pendingEvents.size} events were dropped from processing", exception)
                        )
                    }
                    // Runs even when draining threw, so any events left in the queue are
                    // discarded.
                    pendingEvents.clear()
                }
                // Writes the UID cookie that enableWebTracking or setCookieConfig postponed while
                // the lookup was running, using whatever advertising ID was loaded.
                if (trackWeb.get()) {
                    webCookieManager.updateUidCookie(
                        null,
                        Ckp.deviceIdentifier(),
                        advertisingId
                    )
                }
            }
        }
    }

    /**
     * easyId defaults to null, so logout and login errors clear the stored identifier.
     */
    private fun setMemberIdentifierCache(isLoggedIn: Boolean, easyId: String? = null) {
        cache.edit()
            .putLoggedIn(isLoggedIn)
            .putEasyId(easyId)
            .putBroadcastedUserId(null)
            .putLoginMethod(null)
            .putLogoutMethod(null)
            .apply()
    }

    /**
     * Duplicates are detected by runtime class, not by equality, so two differently configured
     * trackers of one class cannot both be added.
     */
    override fun add(tracker: Tracker) {
        for (existingTracker in trackers) {
            if (tracker.javaClass == existingTracker.javaClass) {
                throw IllegalArgumentException("Tracker is already added.")
            }
        }
        trackers.add(tracker)
    }

    override fun clearSessionUidCookie() {
        // Uses the domain from the current cookie config, so it removes the cookie for whichever
        // config was set last.
        webCookieManager.removeUidCookie(webCookieManager.cookieConfig.domainForTrackingCookie())
    }

    @VisibleForTesting
    internal fun clearTrackerList() {
        trackers.clear()
    }

    /**
     * Turning tracking off also unregisters the listener, and buildMetaData then stops reading
     * location.
     */
    override fun enableLocation(trackLastKnownLocation: Boolean) {
        this.trackLastKnownLocation = trackLastKnownLocation
        if (trackLastKnownLocation) {
            locationManager.getLocationInfo().enableGeoLocation = true
        } else {
            locationManager.unregisterLocationListener()
        }
    }

    override fun enablePageViewTracking(trackPageViews: Boolean) {
        activityLifecycleObserver.enablePageViewTracking(trackPageViews)
    }

    override fun enableWebTracking(trackWeb: Boolean) {
        this.trackWeb.set(trackWeb)
        // When enabled after the lookup, the cookie is written now; when enabled during the
        // lookup, loadAdvertisingId writes it at the end; disabling removes it.
        if (this.trackWeb.get() && !loadingAdvertisingId.get()) {
            webCookieManager.updateUidCookie(
                null,
                Ckp.deviceIdentifier(),
                advertisingId
            )
        } else if (!this.trackWeb.get()) clearSessionUidCookie()
    }

    override fun getRpCookie(callback: RpCookieConsumer, fetchError: RpCookieErrorListener?) {
        // Adapts the interface callbacks to the lambda overload, which delegates to
        // rpCookieFetcher.
        getRpCookie({ callback.accept(it) }) {
            fetchError?.onFetchError(it)
        }
    }

    override fun onSessionEnd() {
        // Only the id changes; later events get the new sessionId but the original
        // sessionStartDate.
        sessionId = generateSessionId()
    }

    override fun process(event: Event) {
        // A handler returning false for "x" drops it; with no handler, "x" in disabledEvents drops
        // it; a handler returning true keeps "x" even if it is listed.
        if ((trackEventHandler?.invoke(event.name)?.not() ?: false) ||
            (trackEventHandler == null && disabledEvents.contains(event.name))
        ) {
            return
        }

        // Holding the lock makes the flag check and the append atomic with respect to the drain in
        // loadAdvertisingId.
        synchronized(pendingEvents) {
            if (!loadingAdvertisingId.get()) {
                // Each event gets its own scope on a multi-thread dispatcher, so separate events
                // can reach the trackers in any order.
                CoroutineScope(coroutineContext).launch {
                    val metaData = buildMetaData()
                    log.debug("\u2699\uFE0F Processing event %s", event.name)
                    val processed = startProcess(event, metaData)
                    if (!processed) {
                        log.debug("No tracker processed event: %s", event.name)
                    }
                }
            } else {
                // Add all events to pending queue until we are done loading advertisingId
                pendingEvents.add(event)
            }
        }
    }

    override fun removeMemberIdentifier() {
        setMemberIdentifierCache(false)
        Event("_rem_logout", null).track()
    }

    override fun setCookieConfig(cookieConfig: WebCookieConfig?) {
        // A null config falls back to DEFAULT. When the cookie can be written now, the config goes
        // with the update; otherwise it is only stored for the later write.
        val configToSet = cookieConfig ?: WebCookieManager.DEFAULT
        if (trackWeb.get() && !loadingAdvertisingId.get()) {
            webCookieManager.updateUidCookie(
                configToSet,
                Ckp.deviceIdentifier(),
                advertisingId
            )
        } else {
            webCookieManager.cookieConfig = configToSet
        }
    }

    override fun setEndpoint(url: String) {
        for (tracker in trackers) {
            // Only trackers that are InternalTracker receive the new endpoint; others are skipped.
            if (tracker is InternalTracker) {
                tracker.changeEndpoint(context, url)
            }
        }
    }

    /**
     * Marks the user as logged out, clears easyId, and tracks _rem_login_failure with the
     * exception's localized message under idsdk_error, which may be null.
     */
    override fun setMemberError(error: Exception) {
        setMemberIdentifierCache(false)
        val map: MutableMap<String, String?> = HashMap()
        map["idsdk_error"] = error.localizedMessage
        Event("_rem_login_failure", map).track()
    }

    override fun setRatCookiesGlobally(shouldSetRatCookiesGlobally: Boolean) {
        rpCookieFetcher.getCookieStore().shouldSetRatCookiesGlobally = shouldSetRatCookiesGlobally
    }

    override fun setUserId(userId: String?) {
        // The stored id is read into MetaData.userId for events built afterwards.
        cache.edit().putUserId(userId).apply()
    }

    override fun trackPushConversionEvent(pushRequestIdentifier: String, pushConversionAction: String) {
        // Both values must be non-empty; otherwise it throws before any event is created. The
        // event goes straight to process.
        if (pushRequestIdentifier.isEmpty() || pushConversionAction.isEmpty()) {
            throw PushConversionTrackingException(
                "The push conversion tracking failed. One of the parameters is empty."
            )
        }
        process(
            Event("_rem_push_cv",
            hashMapOf("push_request_id" to pushRequestIdentifier, "push_cv_action" to pushConversionAction))
        )
    }

    override fun getRpCookie(callback: (cookie: HttpCookie?) -> Unit, fetchError: ((Exception?) -> Unit)?) {
        rpCookieFetcher.getRpCookie(callback, fetchError)
    }
}
