/*
 * Declares an event delivery backend that adds a scheduling strategy to EventDelivery, plus a
 * factory that builds RealRatBackend from a payload queue, executor, HTTP client and context.
 */
package com.valvilio.tech.mobile.analytics

import android.content.Context

import java.util.concurrent.ExecutorService

internal abstract class RatBackend: EventDelivery {

    abstract val schedulingStrategy: SchedulingStrategy

    internal companion object {
        fun create(
            eventPayloadQueue: ClosableQueue<String>,
            executor: ExecutorService,
            client: RatHttpClient,
            schedulingStrategy: SchedulingStrategy?,
            context: Context
        ): RatBackend =
            RealRatBackend(eventPayloadQueue, executor, client, schedulingStrategy, context)
    }
}
