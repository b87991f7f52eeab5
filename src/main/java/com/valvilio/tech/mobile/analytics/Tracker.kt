/*
 * A fun interface, so a lambda that takes an event and its metadata can serve as a tracker.
 */
package com.valvilio.tech.mobile.analytics

/**
 * Receives every tracked event with the metadata built for it; returns true when it handled it.
 */
fun interface Tracker {
    fun process(event: Event, metaData: MetaData): Boolean
}
