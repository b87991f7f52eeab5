/*
 * Reports an SDK install event to an endpoint through an EventDelivery. The secondary constructor
 * builds a RatBackend on a SQL event database with a ten-thread pool, and init asks for delivery
 * with no delay. process turns a "_rem_install" event into a JSON payload and sends it.
 * changeEndpoint replaces the backend whenever the URL changes.
 */
package com.valvilio.tech.mobile.analytics

import android.content.Context
import android.os.Build

import com.google.gson.GsonBuilder
import com.valvilio.tech.mobile.sdkutils.PreferencesUtil

import java.util.concurrent.Executors

import org.json.JSONObject

/**
 * SDK tracker for tracking SDK's install events in client applications.
 */
internal class SdkTracker(
    private var eventDelivery: EventDelivery,
    private val staticInfo: SdkStaticInfo,
    private var currentEndpoint: String
) : InternalTracker() {

    /**
     * The JSONObject adapter handles those values in payloads. Disabling HTML escaping writes
     * characters such as <, > and & literally.
     */
    private val gson = GsonBuilder()
        .registerTypeAdapter(JSONObject::class.java, JsonObjectSerializer())
        .disableHtmlEscaping()
        .create()

    constructor(
        context: Context,
        client: RatHttpClient,
        url: String
    ) : this(
        RatBackend.create(
            SqlEventDatabase.create(context, DB_NAME),
            Executors.newFixedThreadPool(10),
            client,
            null,
            context
        ), SdkStaticInfo.create(context), url
    )

    /**
     * Runs for both constructors, because the secondary one delegates to the primary.
     */
    init {
        eventDelivery.scheduleDelivery(RealSchedulingStrategy.NO_DELAY)
    }

    /**
     * A method to change this internal tracker's endpoint.
     */
    override fun changeEndpoint(context: Context, url: String) {
        // An empty url falls back to the endpoint SdkTrackerFactory stored in the package-specific
        // preferences. If nothing was stored, the fallback is "".
        val endpoint = if (url.isEmpty()) "${PreferencesUtil.getString(
            context,
            "${context.packageName}.sdk.endpoint",
            DEFAULT_ENDPOINT_KEY, ""
        )}" else url
        // Does nothing when the endpoint is unchanged. Otherwise it cancels the old schedule and
        // keeps the old scheduling strategy for the new backend, which uses the same DB_NAME. The
        // cast expects the current delivery to be a RatBackend and throws otherwise.
        if (currentEndpoint != endpoint) {
            currentEndpoint = endpoint
            eventDelivery.cancelScheduledDelivery()
            val schedulingStrategy = (eventDelivery as RatBackend).schedulingStrategy
            eventDelivery = RatBackend.create(
                SqlEventDatabase.create(context, DB_NAME),
                Executors.newFixedThreadPool(10),
                RatHttpClient.create(endpoint, false, -1),
                schedulingStrategy,
                context
            )
        }
    }

    /**
     * Returns true only for "_rem_install", meaning the event was handled. Every other name gives
     * false and sends nothing.
     */
    override fun process(event: Event, metaData: MetaData) = when (event.name) {
        "_rem_install" -> {
            // The timestamp is event.time divided by 1000 with integer division, so 12345 becomes
            // 12.
            val eventData = hashMapOf<String, Any>(
                SdkRatKey.EVENT to APP_INTERNAL_INSTALL,
                SdkRatKey.CP to hashMapOf<String, Any>(SdkRatKey.APP_INFO to staticInfo.appInfo),
                SdkRatKey.SDK_INFO to staticInfo.sdkInfo,
                SdkRatKey.APP_VER to metaData.currentVersion,
                SdkRatKey.OS to "Android ${Build.VERSION.RELEASE}",
                SdkRatKey.TIME_STAMP to (event.time / 1000),
                SdkRatKey.APP_NAME to staticInfo.packageName,
                SdkRatKey.MODULE_VERSION to "9.0.0",
                SdkRatKey.ACCOUNT to ACCOUNT_ID,
                SdkRatKey.AID to APP_ID
            )

            eventDelivery.send(gson.toJson(eventData))
            true
        }
        else -> false
    }

    internal object SdkRatKey {
        const val EVENT = "etype"
        const val CP = "cp"
        const val SDK_INFO = "rsdks"
        const val APP_VER = "app_ver"
        const val OS = "mos"
        const val TIME_STAMP = "ts1"
        const val APP_NAME = "app_name"
        const val MODULE_VERSION = "ver"
        const val ACCOUNT = "acc"
        const val AID = "aid"
        const val APP_INFO = "app_info"
    }

    companion object {
        private const val DB_NAME = "database_analytics_sdk"
        private const val APP_INTERNAL_INSTALL = "_rem_internal_install"

        private const val ACCOUNT_ID = 477L
        private const val APP_ID = 1L
        const val DEFAULT_ENDPOINT_KEY = "default_endpoint"

        /**
         * Builds the HTTP client for the given url and passes the same url on as the current
         * endpoint.
         */
        internal fun initialize(context: Context, url: String): SdkTracker =
            SdkTracker(context, RatHttpClient.create(url, false, -1), url)
    }
}
