/*
 * Turns analytics events into JSON payloads and hands them to an event delivery, once for the
 * primary account and once for each duplicate account that accepts the event. The public process
 * picks the accounts, and the private process builds each payload. It first fills event-specific
 * fields and a nested custom-parameter map, then adds session, device, location and account
 * fields, serializes with Gson, and either queues or sends the result. Until the cookie fetch
 * started in init calls back, payloads wait in pendingPayloads; both that list and loadingRpCookie
 * are guarded by the list's own lock. changeEndpoint swaps the delivery and cookie fetcher when
 * the URL changes.
 */
package com.valvilio.tech.mobile.analytics.rat

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.valvilio.tech.mobile.analytics.AnalyticsException
import com.valvilio.tech.mobile.analytics.AnalyticsManager
import com.valvilio.tech.mobile.analytics.Event
import com.valvilio.tech.mobile.analytics.EventDelivery
import com.valvilio.tech.mobile.analytics.MetaData
import com.valvilio.tech.mobile.analytics.RatBackend
import com.valvilio.tech.mobile.analytics.RatHttpClient
import com.valvilio.tech.mobile.analytics.RatTracker
import com.valvilio.tech.mobile.analytics.ReferralAppModel
import com.valvilio.tech.mobile.analytics.RpCookieFetcher
import com.valvilio.tech.mobile.analytics.SchedulingStrategy
import com.valvilio.tech.mobile.analytics.SqlEventDatabase
import com.valvilio.tech.mobile.analytics.rat.RatTrackerFactory.RatAccount
import com.valvilio.tech.mobile.sdkutils.PreferencesUtil
import org.json.JSONObject
import java.util.Collections
import java.util.Date
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * RAT implementation of `RatTracker`.
 */
internal class RealRatTracker constructor(
    config: RatConfig,
    eventDelivery: EventDelivery,
    private val device: DeviceUtil,
    private val staticInfo: RatStaticInfo,
    private var rpCookieFetcher: RpCookieFetcher,
    isTest: Boolean = false
) : RatTracker(eventDelivery) {

    /**
     * Builds the device helper, the static info and a cookie fetcher for config.url from the
     * context, then delegates to the primary constructor.
     */
    @Suppress("LongParameterList")
    constructor(
        context: Context,
        config: RatConfig,
        eventDelivery: EventDelivery
    ) : this(
        config,
        eventDelivery,
        DeviceUtil(context),
        RatStaticInfo.Factory.create(context),
        RpCookieFetcher.getInstance(context, config.url)
    )

    /**
     * Endpoint URL plus the accounts to send to. The tracker casts duplicateAccounts to
     * MutableList and adds to it in addDuplicateAccount, so the list object passed in here is
     * changed in place.
     */
    internal data class RatConfig(
        val url: String,
        val primaryAccount: RatAccount,
        val duplicateAccounts: List<RatAccount> = arrayListOf()
    )

    /**
     * Top-level JSON field names written into each payload; event-specific values go in a nested
     * map stored under CP.
     */
    private object RatKey {
        const val DEEPLINK = "deeplink"
        const val EVENT = "etype"
        const val PAGE_VISIT = "pv"
        const val PAGE = "pgn"
        const val REFERENCE = "ref"
        const val REFERENCE_TYPE = "ref_type"
        const val REFERRAL_LINK = "ref_link"
        const val REFERRAL_MODEL = "ref_model"
        const val REFERRAL_COMP = "ref_comp"
        const val SESSION_START = "ltm"
        const val SESSION_COOKIE = "cks"
        const val PERSISTENT_COOKIE = "ckp"
        const val APP_VER = "app_ver"
        const val APP_NAME = "app_name"
        const val OS = "mos"
        const val USER_AGENT = "ua"
        const val BATTERY = "mbat"
        const val TIME_ZONE_OFFSET = "tzo"
        const val RESOLUTION = "res"
        const val ORIENTATION = "mori"
        const val DEVICE_BRAND = "model"
        const val ONLINE = "online"
        const val POWER_STATUS = "powerstatus"
        const val CARRIER = "mcn"
        const val CARRIER_D = "mcnd"
        const val NETWORK_TYPE = "mnetw"
        const val NETWORK_TYPE_D = "mnetwd"
        const val APP_INFO = "app_info"
        const val SDK_INFO = "rsdks"
        const val TIME_STAMP = "ts1"
        const val MODULE_VERSION = "ver"
        const val USER_ID = "userid"
        const val EASY_ID = "easyid"
        const val ACCOUNT = "acc"
        const val AID = "aid"
        const val LOCATION = "loc"
        const val LONGITUDE = "long"
        const val LATITUDE = "lat"
        const val SPEED = "speed"
        const val ACCURACY = "accu"
        const val ALTITUDE = "altitude"
        const val LOCATION_TIME_STAMP = "tms"
        const val ADVERTISING_ID = "cka"
        const val DEVICE_IDS = "deviceid_list"
        const val DEVICE_LANG = "dln"
        const val DAYS_SINCE_FIRST_USE = "days_since_first_use"
        const val DAYS_SINCE_LAST_USE = "days_since_last_use"
        const val PREVIOUS_VERSION = "previous_version"
        const val LAUNCHES_SINCE_LAST_UPGRADE = "launches_since_last_upgrade"
        const val DAYS_SINCE_LAST_UPGRADE = "days_since_last_upgrade"
        const val CP = "cp"
        const val LOGIN_METHOD = "login_method"
        const val LOGOUT_METHOD = "logout_method"
        const val PUSH_NOTIFY_VALUE = "push_notify_value"
        const val TITLE = "title"
        const val IMP = "impressions"
        const val CAMP_ID = "campaign_id"
        const val SUBS_ID = "subscription_id"
    }

    companion object {
        private val LOG = RatLogger()
        /**
         * Events whose name starts with this are forwarded with the prefix removed and their
         * parameters merged into the top level of the payload.
         */
        private const val RAT_PREFIX = "rat."

        // Database name of the event database.
        const val DB_NAME = "database_analytics"

        // Preferences key of the default endpoint.
        const val DEFAULT_ENDPOINT_KEY = "default_endpoint"

        /**
         * Used to check whether or not given event name should be sent to given account ID.
         * Returns boolean that indicates whether event should be sent or not.
         */
        internal var trackEventHandler: ((String, Int) -> Boolean)? = null

        /**
         * Passed to scheduleDelivery by both cookie callbacks; it reports a batching delay of 0.
         */
        val SCHEDULING_STRATEGY = object : SchedulingStrategy {

            override fun batchingDelay(): Int = 0
        }
    }

    /**
     * Compared in changeEndpoint so the delivery is rebuilt only when the URL actually differs.
     */
    private var currentEndpoint = config.url
    private var ratPrimaryAccount = config.primaryAccount
    private var ratDuplicateAccounts = config.duplicateAccounts as MutableList<RatAccount>
    /**
     * The adapter serializes JSONObject values found in the map, and with HTML escaping off,
     * characters such as < > & = appear literally in the payload.
     */
    private val gson: Gson =
        GsonBuilder()
            .registerTypeAdapter(
                JSONObject::class.java,
                JsonObjectSerializer()
            ).disableHtmlEscaping().create()
    /**
     * Together with previousReference, this forms the page-visit chain; only the primary account's
     * pass advances it, so duplicate accounts reuse the same reference.
     */
    private val previousPageId = AtomicReference<String>()
    private val previousReference = AtomicReference<String>()
    /**
     * Payloads held while the cookie is loading. The list is also the monitor that makes checking
     * loadingRpCookie and queuing or sending one atomic step relative to the flush in init.
     */
    internal val pendingPayloads: MutableCollection<String> = Collections.synchronizedList(ArrayList<String>(10))
    /**
     * Set to true in init before the fetch starts and cleared by whichever getRpCookie callback
     * runs.
     */
    private val loadingRpCookie = AtomicBoolean(false)
    /**
     * Read on every process call, so a change affects only payloads built afterwards.
     */
    private var trackAdvertisingIdentifier = true

    /**
     * Because the flag is set before getRpCookie is called, any event processed before a callback
     * lands in pendingPayloads. Each callback clears the flag, schedules delivery and flushes
     * under the same lock, so a concurrent process call either queues before the flush or sends
     * after it.
     */
    init {
        // With isTest, the string "test" is queued and then passed to executor.send when a
        // callback flushes the list.
        if (isTest) pendingPayloads.add("test")
        // Captures the delivery present at construction; the callbacks keep using this instance
        // even if changeEndpoint later assigns a new eventDelivery.
        val executor = eventDelivery

        // Ensure SDK don't send network request without setting up cookie.
        loadingRpCookie.set(true)
        rpCookieFetcher.getRpCookie({
            synchronized(pendingPayloads) {
                loadingRpCookie.set(false)
                executor.scheduleDelivery(SCHEDULING_STRATEGY)
                // An exception from any send is logged with the pending count and reported to the
                // error callback; the clear below still runs, so the remaining queued payloads are
                // dropped rather than retried.
                try {
                    pendingPayloads.forEach { executor.send(it) }
                } catch (ex: Exception) {
                    LOG.warn(
                        ex, "\uD83D\uDCA5 %d pending events were dropped from processing. This " +
                            "should not happen, please report it to the analytics SDK team https://wiki.example/confluence/x/Aw_JqQ",
                        pendingPayloads.size
                    )
                    AnalyticsManager.getErrorCallback()?.invoke(
                        AnalyticsException(
                            "${pendingPayloads.size} pending events were dropped from processing", ex
                        )
                    )
                }
                // Runs after both success and caught failure, emptying the queue so nothing is
                // flushed twice.
                pendingPayloads.clear()
            }
        }, {
            // Same flush as the first callback, with no exception handling around the sends.
            synchronized(pendingPayloads) {
                loadingRpCookie.set(false)
                executor.scheduleDelivery(SCHEDULING_STRATEGY)
                pendingPayloads.forEach { executor.send(it) }
                pendingPayloads.clear()
            }
        })
    }

    /**
     * Returns true only when both ids are positive, the pair differs from the primary account, it
     * is not already listed and it was added. Short-circuiting means add runs only after every
     * check passes; for example, (0, 5) or the primary's own pair returns false and leaves the
     * list unchanged.
     */
    override fun addDuplicateAccount(accountId: Int, applicationId: Int): Boolean {
        val ratAccount = RatAccount(accountId, applicationId)
        return accountId > 0 && applicationId > 0 && ratAccount != ratPrimaryAccount &&
            !ratDuplicateAccounts.contains(ratAccount) && ratDuplicateAccounts.add(ratAccount)
    }

    @Suppress("TooGenericExceptionCaught")
    override fun changeEndpoint(context: Context, url: String) {
        var newEndpoint: String = url

        // Read through PreferencesUtil using a name built from the package name,
        // DEFAULT_ENDPOINT_KEY and an empty default, so the endpoint may still end up empty.
        if (newEndpoint.isEmpty()) newEndpoint = PreferencesUtil.getString(
            context, "${context.packageName}.rat.endpoint", DEFAULT_ENDPOINT_KEY, ""
        ).toString()

        if (currentEndpoint != newEndpoint) {
            currentEndpoint = newEndpoint
            eventDelivery.cancelScheduledDelivery()
            val schedulingStrategy = (eventDelivery as RatBackend).schedulingStrategy
            val sqlEventDb = SqlEventDatabase.create(context, DB_NAME)
            val threadPool = Executors.newFixedThreadPool(10)
            eventDelivery = RatBackend.create(
                sqlEventDb,
                threadPool,
                RatHttpClient.create(newEndpoint, false, -1),
                schedulingStrategy,
                context
            )
            rpCookieFetcher = RpCookieFetcher.getInstance(context, newEndpoint)
        }
    }

    /**
     * The same guid is also sent inside the device identifier map of every payload.
     */
    override fun getGuid() = staticInfo.guid

    /**
     * The primary account is processed first with shouldDuplicate set, which advances the page
     * chain and allows the deeplink payload. With trackEventHandler set, handler(eventName,
     * accountId) picks duplicates. The let block returns the non-null Unit from forEach, so the
     * elvis branch runs only when no handler is set. In that case, accounts whose
     * nonDuplicatedEvents list the name are skipped. Every account is attempted even after a
     * failure, and the result is true only if all attempts succeed.
     */
    override fun process(
        event: Event,
        metaData: MetaData
    ): Boolean {
        val primarySuccess = process(event, metaData, ratPrimaryAccount, true)

        var sendDuplicate = true
        trackEventHandler?.let { handler ->
            ratDuplicateAccounts.forEach {
                if (handler(event.name, it.accountId) && !process(event, metaData, it)) {
                    sendDuplicate = false
                }
            }
        } ?: ratDuplicateAccounts.forEach {
            if (!it.nonDuplicatedEvents.contains(event.name) && !process(event, metaData, it))
                sendDuplicate = false
        }

        return primarySuccess && sendDuplicate
    }

    /**
     * Builds and queues or sends one payload for one account. It returns false, sending nothing,
     * for names that are neither underscore-prefixed nor RAT_PREFIX-prefixed, for _rem_push_cv
     * without its two parameters, or when serialization or sending throws.
     */
    @Suppress("LongParameterList")
    private fun process(
        event: Event,
        metaData: MetaData,
        ratAccount: RatAccount,
        shouldDuplicate: Boolean = false
    ): Boolean {
        // Event-specific fields are written first, and the common fields below overwrite them.
        // Only userid, acc, aid and easyid supplied by prefixed events survive; a prefixed event's
        // own ts1 is replaced, for example.
        val jsonMap = HashMap<String, Any?>()
        // End date for every day count computed in this call.
        val now = Date()
        val success = true

        var deeplinkJson: String? = null
        // Referral model of an external visit; also sent as a deeplink event for the primary account.
        var model: ReferralAppModel? = null

        // Defaults to the raw name; the visit branch replaces it with PAGE_VISIT, and the prefix
        // branch replaces it with the stripped name.
        jsonMap[RatKey.EVENT] = event.name
        when (event.name) {
            "_rem_visit" -> {
                jsonMap[RatKey.EVENT] = RatKey.PAGE_VISIT
                model = event.parameters[RatKey.REFERRAL_MODEL] as ReferralAppModel?
                if (model == null) {
                    val parameterPage = event.parameters["page_id"] as String?
                    val currentActivity = metaData.currentActivity
                    val page = parameterPage
                        ?: currentActivity?.javaClass?.name
                    jsonMap[RatKey.PAGE] = page

                    // Example: visits A then B on the primary pass. On B, previousReference
                    // becomes A and previousPageId becomes B. Duplicate passes only read
                    // previousReference, so they also send ref A.
                    if (shouldDuplicate) previousReference.set(previousPageId.getAndSet(page))
                    // On the very first visit there is no previous page, so no ref key is written.
                    previousReference.get()?.let { jsonMap[RatKey.REFERENCE] = it }

                    val cpMap = HashMap<String, Any?>()
                    cpMap[RatKey.REFERENCE_TYPE] = metaData.origin
                    if (currentActivity != null && currentActivity.title != null) {
                        cpMap[RatKey.TITLE] = currentActivity.title
                    }
                    jsonMap[RatKey.CP] = cpMap
                } else {
                    // The referral package becomes ref. Link and component are added only when
                    // non-empty, and customParams are merged last, so they can overwrite any cp
                    // key set before.
                    jsonMap[RatKey.REFERENCE] = model.packageName

                    val cpMap = HashMap<String, Any?>()
                    cpMap[RatKey.REFERENCE_TYPE] = "external"
                    if (model.link.isNotEmpty()) {
                        cpMap[RatKey.REFERRAL_LINK] = model.link
                    }
                    if (model.comp.isNotEmpty()) {
                        cpMap[RatKey.REFERRAL_COMP] = model.comp
                    }
                    model.customParams?.let { cpMap.putAll(it) }
                    jsonMap[RatKey.CP] = cpMap
                }
            }
            "_rem_init_launch" -> {
            }
            "_rem_end_session" -> {
            }
            "_rem_install" -> {
                // App info goes inside cp, while SDK info goes at the top level.
                val cpMap = HashMap<String, Any?>()
                cpMap[RatKey.APP_INFO] = staticInfo.appInfo
                jsonMap[RatKey.CP] = cpMap
                jsonMap[RatKey.SDK_INFO] = staticInfo.sdkInfo
            }
            "_rem_login" -> {
                // No cp is written when the login method is null; otherwise its toString is sent.
                metaData.loginMethod?.let {
                    val cpMap = HashMap<String, Any?>()
                    cpMap[RatKey.LOGIN_METHOD] = it.toString()
                    jsonMap[RatKey.CP] = cpMap
                }
            }
            "_rem_logout" -> {
                metaData.logoutMethod?.let {
                    val cpMap = HashMap<String, Any?>()
                    cpMap[RatKey.LOGOUT_METHOD] = it.toString()
                    jsonMap[RatKey.CP] = cpMap
                }
            }
            "_rem_launch" -> {
                val cpMap = HashMap<String, Any?>()
                // Day counts from the first launch and from the last launch up to now, as computed
                // by RatUtil.getCalendarDays.
                cpMap[RatKey.DAYS_SINCE_FIRST_USE] = RatUtil.getCalendarDays(metaData.initialLaunch, now)
                cpMap[RatKey.DAYS_SINCE_LAST_USE] = RatUtil.getCalendarDays(metaData.lastLaunch, now)
                jsonMap[RatKey.CP] = cpMap
            }
            "_rem_update" -> {
                val cpMap = HashMap<String, Any?>()
                cpMap[RatKey.PREVIOUS_VERSION] = metaData.lastVersion
                cpMap[RatKey.LAUNCHES_SINCE_LAST_UPGRADE] =
                    metaData.lastVersionLaunches
                cpMap[RatKey.DAYS_SINCE_LAST_UPGRADE] =
                    RatUtil.getCalendarDays(metaData.lastUpdate, now)
                jsonMap[RatKey.CP] = cpMap
            }
            "_rem_push_auto_register" -> addCustomParameters(
                listOf(
                    "deviceId",
                    "pnpClientId"
                ),
                event,
                jsonMap
            )
            "_rem_push_auto_unregister" -> addCustomParameters(
                listOf(
                    "deviceId",
                    "pnpClientId"
                ),
                event,
                jsonMap
            )
            "_rem_push_notify" -> {
                // keyValueIsNonEmptyString relies on toString, so a present but null tracking_id
                // passes as "null".
                if (keyValueIsNonEmptyString(event, "tracking_id")) {
                    val cpMap = HashMap<String, Any?>()
                    cpMap[RatKey.PUSH_NOTIFY_VALUE] =
                        event.parameters["tracking_id"]
                    jsonMap[RatKey.CP] = cpMap
                }
            }
            "_rem_iam_impressions" -> {
                // Always written, even when a parameter is absent; a missing parameter becomes a
                // null value in the map.
                val cpMap = HashMap<String, Any?>()
                cpMap[RatKey.IMP] =
                    event.parameters["impressions"]
                cpMap[RatKey.CAMP_ID] =
                    event.parameters["campaign_id"]
                cpMap[RatKey.SUBS_ID] =
                    event.parameters["subscription_id"]
                jsonMap[RatKey.CP] = cpMap
            }
            "_rem_discover_discoverpage_visit" -> {
            }
            "_rem_discover_discoverpreview_visit" -> {
            }
            "_rem_discover_discoverpage_tap" -> {
                val cpMap = mutableMapOf<String, Any?>()
                if (event.parameters.containsKey("prApp")) {
                    cpMap["prApp"] =
                        event.parameters["prApp"]
                }
                // The tap events add cp only when prApp exists, whereas the redirect events below
                // always add cp, possibly as an empty map.
                if (cpMap.isNotEmpty()) {
                    jsonMap[RatKey.CP] = cpMap
                }
            }
            "_rem_discover_discoverpreview_tap" -> {
                val cpMap = mutableMapOf<String, Any?>()
                if (event.parameters.containsKey("prApp")) {
                    cpMap["prApp"] =
                        event.parameters["prApp"]
                }
                if (cpMap.isNotEmpty()) {
                    jsonMap[RatKey.CP] = cpMap
                }
            }
            "_rem_discover_discoverpage_redirect" -> {
                val cpMap = mutableMapOf<String, Any?>()
                if (event.parameters.containsKey("prApp")) {
                    cpMap["prApp"] =
                        event.parameters["prApp"]
                }
                if (event.parameters.containsKey("prStoreUrl")) {
                    cpMap["prStoreUrl"] =
                        event.parameters["prStoreUrl"]
                }
                jsonMap[RatKey.CP] = cpMap
            }
            "_rem_discover_discoverpreview_redirect" -> {
                val cpMap = mutableMapOf<String, Any?>()
                if (event.parameters.containsKey("prApp")) {
                    cpMap["prApp"] =
                        event.parameters["prApp"]
                }
                if (event.parameters.containsKey("prStoreUrl")) {
                    cpMap["prStoreUrl"] =
                        event.parameters["prStoreUrl"]
                }
                jsonMap[RatKey.CP] = cpMap
            }
            "_rem_discover_discoverpreview_showmore" -> {
            }
            "_rem_push_received" -> {
                if (keyValueIsNonEmptyString(event, "tracking_id")) {
                    val cpMap = hashMapOf<String, Any?>(
                        RatKey.PUSH_NOTIFY_VALUE to event.parameters["tracking_id"])
                    // push_request_id is copied whenever the key exists, without the non-empty
                    // check applied to tracking_id.
                    if (event.parameters.containsKey("push_request_id")) {
                        cpMap["push_request_id"] = event.parameters["push_request_id"]
                    }
                    jsonMap[RatKey.CP] = cpMap
                }
            }
            "_rem_push_cv" -> {
                // Both values must be present and non-empty; otherwise this account gets no
                // payload and the call reports failure.
                if (!keyValueIsNonEmptyString(event, "push_request_id") ||
                    !keyValueIsNonEmptyString(event, "push_cv_action")) {
                    return false
                }
                jsonMap[RatKey.CP] = hashMapOf(
                    "push_request_id" to event.parameters["push_request_id"],
                    "push_cv_action" to event.parameters["push_cv_action"]
                )
            }
            else -> if (event.name.startsWith(RAT_PREFIX)) {
                jsonMap.remove(RatKey.EVENT)
                // replace removes every occurrence, not just the leading one: "rat.foo" becomes
                // "foo" and "rat.a.rat.b" becomes "a.b". Parameters are merged afterwards, so a
                // parameter named etype overrides the stripped name.
                jsonMap[RatKey.EVENT] = event.name.replace(RAT_PREFIX, "")
                jsonMap.putAll(event.parameters as Map<String, Any>)
            } else if (event.name[0] == '_') {
                if (event.parameters.isNotEmpty()) {
                    jsonMap[RatKey.CP] = event.parameters
                }
            } else {
                return false
            }
        }
        // The shared dateFormat is locked while formatting so concurrent process calls never use
        // it at the same time.
        synchronized(staticInfo.dateFormat) {
            jsonMap[RatKey.SESSION_START] = staticInfo.dateFormat.format(metaData.sessionStart)
        }
        jsonMap[RatKey.SESSION_COOKIE] = metaData.sessionId
        jsonMap[RatKey.PERSISTENT_COOKIE] = metaData.deviceId
        jsonMap[RatKey.APP_VER] = metaData.currentVersion
        jsonMap[RatKey.DEVICE_IDS] = deviceIdentifiers(metaData.advertisingId)
        // For example, package com.example.app at version 1.2 gives "com.example.app/1.2".
        jsonMap[RatKey.USER_AGENT] = "${staticInfo.packageName}/${metaData.currentVersion}"
        // Send location if the last known location is not null.
        metaData.lastKnownLocation?.also {
            jsonMap[RatKey.LOCATION] = mapOf(
                RatKey.LONGITUDE to it.longitude,
                RatKey.LATITUDE to it.latitude,
                RatKey.SPEED to it.speed,
                RatKey.ACCURACY to it.accuracy,
                RatKey.ALTITUDE to it.altitude,
                RatKey.LOCATION_TIME_STAMP to it.time
            )
        }

        // Only the cka field depends on this flag; the device identifier list always carries
        // advertising_id.
        if (trackAdvertisingIdentifier) jsonMap[RatKey.ADVERTISING_ID] = metaData.advertisingId

        // Only include user id if it's not already set at the time of event creation.
        if (metaData.userId != null && jsonMap[RatKey.USER_ID] == null) {
            jsonMap[RatKey.USER_ID] = metaData.userId
        }

        // Use an empty string instead of -1 as battery level.
        val level = device.batteryLevel()
        jsonMap[RatKey.BATTERY] = if (level == -1.0) "" else level.toString()
        jsonMap[RatKey.TIME_ZONE_OFFSET] = device.timeZoneOffset()
        jsonMap[RatKey.RESOLUTION] = device.resolution()
        jsonMap[RatKey.OS] = device.deviceOs()
        jsonMap[RatKey.ORIENTATION] = device.orientation()
        jsonMap[RatKey.DEVICE_LANG] = device.deviceLanguage()
        jsonMap[RatKey.DEVICE_BRAND] = device.name()
        // Charging is sent as 1 and not charging as 0.
        jsonMap[RatKey.POWER_STATUS] = if (device.isCharging()) 1 else 0
        jsonMap[RatKey.ONLINE] = device.isOnline()
        jsonMap[RatKey.CARRIER] = device.carrier()
        jsonMap[RatKey.CARRIER_D] = device.carrierD()
        // Use an empty string if the network type is not available.
        val networkType = device.networkType()
        jsonMap[RatKey.NETWORK_TYPE] = if (networkType == DeviceUtil.NetworkType.UNKNOWN) "" else networkType
        val networkTypeD = device.networkTypeD()
        jsonMap[RatKey.NETWORK_TYPE_D] = if (networkTypeD == DeviceUtil.NetworkType.UNKNOWN) "" else networkTypeD
        // Divides the event time by 1000 in integer arithmetic, so 12345 becomes 12.
        jsonMap[RatKey.TIME_STAMP] = event.time / 1000
        jsonMap[RatKey.APP_NAME] = staticInfo.packageName
        jsonMap[RatKey.MODULE_VERSION] = "9.0.0"

        // A caller-supplied acc is kept when it is already a whole number or a numeric String; for
        // example, "477" becomes 477, while "abc" is reported and then replaced by the account's
        // id.
        if (!ensureJsonValueIsWholeNumber(jsonMap, RatKey.ACCOUNT)) {
            jsonMap[RatKey.ACCOUNT] = ratAccount.accountId
        }
        if (!ensureJsonValueIsWholeNumber(jsonMap, RatKey.AID)) {
            jsonMap[RatKey.AID] = ratAccount.applicationId
        }

        // Only include easyid if it's non-empty String and not already set at the time of event creation.
        if (metaData.easyId != null && metaData.easyId!!.isNotEmpty() && jsonMap[RatKey.EASY_ID] == null) {
            jsonMap[RatKey.EASY_ID] = metaData.easyId
        }

        try {
            // The main payload is serialized before the map is changed. For a primary visit with a
            // referral model, the same map is then reused with etype set to deeplink and the
            // model's acc and aid, producing a second payload.
            val mainJson = gson.toJson(jsonMap)
            if (model != null && shouldDuplicate) {
                jsonMap[RatKey.EVENT] = RatKey.DEEPLINK
                jsonMap[RatKey.ACCOUNT] = model.acc
                jsonMap[RatKey.AID] = model.aid
                deeplinkJson = gson.toJson(jsonMap)
            }
            // Holding the lock while reading the flag ensures a payload is never queued after the
            // init flush has emptied the list.
            synchronized(pendingPayloads) {
                if (loadingRpCookie.get()) {
                    pendingPayloads.add(mainJson)
                    deeplinkJson?.let { pendingPayloads.add(it) }
                } else {
                    eventDelivery.send(mainJson)
                    deeplinkJson?.let { eventDelivery.send(it) }
                }
            }
        } catch (e: Exception) {
            AnalyticsManager.getErrorCallback()?.invoke(
                AnalyticsException("The ${event.name} event is discarded due to " +
                    "unexpected payload creation issue.", e)
            )
            LOG.error(
                e, "The ${event.name} event is discarded due to unexpected payload " +
                    "creation issue."
            )
            return false
        }

        return success
    }

    /**
     * Returns true when the value may stay: an Int, a Long or a String that toInt accepts, in
     * which case the map entry is replaced by the parsed Int. A missing key returns false
     * silently. Strings such as "12.0" or "3000000000" fail and are reported even though a Long
     * value would pass.
     */
    @Suppress("NestedBlockDepth")
    private fun ensureJsonValueIsWholeNumber(
        jsonMap: MutableMap<String, Any?>,
        key: String
    ): Boolean {
        val value = jsonMap[key] ?: return false
        when (value) {
            is Int -> return true
            is Long -> return true
            is String -> {
                try {
                    jsonMap[key] = value.toInt()
                    return true
                } catch (e: NumberFormatException) {
                    AnalyticsManager.getErrorCallback()?.invoke(
                        AnalyticsException(
                            "Values set for $key is an invalid number format",
                            e
                        )
                    )
                    LOG.warn(
                        "The key \"$key\" was set to an invalid value of \"$value\". " +
                            "It must be a value which can be converted to an integer."
                    )
                }
            }
            else -> LOG.warn(
                "The value for key \"$key\" is an invalid type. It must be an " +
                    "integer, long," + "or a String which can be converted to an integer."
            )
        }
        return false
    }

    /**
     * Only the first two names in params are used; cp is written only when both are present with
     * non-empty string forms.
     */
    private fun addCustomParameters(params: List<String>, event: Event, jsonMap: HashMap<String, Any?>) {
        if (keyValueIsNonEmptyString(event, params[0]) &&
            keyValueIsNonEmptyString(event, params[1])) {
            jsonMap[RatKey.CP] = mapOf(
                params[0] to event.parameters[params[0]],
                params[1] to event.parameters[params[1]]
            )
        }
    }

    /**
     * advertising_id is included here even when advertising tracking is off, and it may be null.
     */
    private fun deviceIdentifiers(advertisingId: String?): Map<String, String?> =
        mapOf(
            "advertising_id" to advertisingId,
            "android_id" to staticInfo.androidId,
            "guid" to staticInfo.guid
        )

    override fun trackAdvertisingIdentifier(trackAdvertisingIdentifier: Boolean) {
        this.trackAdvertisingIdentifier = trackAdvertisingIdentifier
    }

    /**
     * Uses toString on the value, so any present value, including null, counts unless its string
     * form is empty.
     */
    private fun keyValueIsNonEmptyString(event: Event, eventParam: String): Boolean {
        return event.parameters.containsKey(eventParam) && event.parameters[eventParam].toString().isNotEmpty()
    }
}
