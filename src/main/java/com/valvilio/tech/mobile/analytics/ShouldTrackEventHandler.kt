/*
 * Callers pass only the event name, so the decision cannot depend on an event's parameters.
 */
package com.valvilio.tech.mobile.analytics

/**
 * Decides by event name whether an event is tracked.
 */
interface ShouldTrackEventHandler {
    fun shouldTrackEvent(eventName: String): Boolean
}
