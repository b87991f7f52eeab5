/*
 * Single-method strategy that EventDelivery.scheduleDelivery takes to set the delay before a batch
 * is sent.
 */
package com.valvilio.tech.mobile.analytics

/**
 * How long, in seconds, queued events wait before a delivery.
 */
interface SchedulingStrategy {
    fun batchingDelay(): Int
}
