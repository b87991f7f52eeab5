/*
 * Tracker base class holding a replaceable EventDelivery and one process-wide instance. initialize
 * must run before instance(), which otherwise throws; it wires a database-backed queue, a
 * ten-thread pool and an HTTP client into RealRatTracker.
 */
package com.valvilio.tech.mobile.analytics

import android.content.Context

import com.valvilio.tech.mobile.analytics.rat.RealRatTracker

import java.util.concurrent.Executors

public abstract class RatTracker internal constructor(
    var eventDelivery: EventDelivery
) : InternalTracker() {

    abstract fun addDuplicateAccount(accountID: Int, applicationID: Int): Boolean

    abstract fun trackAdvertisingIdentifier(trackAdvertisingIdentifier: Boolean)

    abstract fun getGuid(): String?

    public companion object {

        private const val RAT_PREFIX = "rat."

        internal var instance: RatTracker? = null

        // Each call builds fresh dependencies and replaces any earlier instance.
        internal fun initialize(context: Context, config: RealRatTracker.RatConfig): RatTracker {

            // Construct event delivery dependencies.
            val delivery = RatBackend.create(
                SqlEventDatabase.create(context, "database_analytics"),
                Executors.newFixedThreadPool(10),
                RatHttpClient.create(config.url, false, -0x1),
                null,
                context
            )

            instance = RealRatTracker(context, config, delivery)
            // The cast is needed because instance is a mutable property, so Kotlin cannot
            // smart-cast it to non-null after the assignment.
            return instance as RatTracker
        }

        /**
         * @return an instance of [RatTracker] for tracking events.
         * @throws TrackerNotInitializedException if [RatTracker] was not initialized before.
         */
        @JvmStatic
        public fun instance(): RatTracker =
            instance ?: throw TrackerNotInitializedException("RatTracker not initialized")

        @JvmStatic
        public fun shouldDuplicateRATEventHandler(handler: (String, Int) -> Boolean) {
            // The handler goes into a shared field on RealRatTracker, not into this instance.
            RealRatTracker.trackEventHandler = handler
        }

        // Prefixes the type, so event("click", null) yields an Event named "rat.click".
        @JvmStatic
        public fun event(type: String, parameters: Map<String, *>?): Event =
            Event("$RAT_PREFIX$type", parameters)
    }
}
