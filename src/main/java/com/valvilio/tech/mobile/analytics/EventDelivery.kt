/*
 * Contract for batched delivery. send takes a nullable payload, so implementations must handle
 * null.
 */
package com.valvilio.tech.mobile.analytics

/**
 * Queues event payloads and delivers them to the endpoint in batches.
 */
interface EventDelivery {
    fun send(payload: String?)

    fun scheduleDelivery(strategy: SchedulingStrategy)

    fun cancelScheduledDelivery()
}
