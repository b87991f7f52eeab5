/*
 * Each build call receives a Context and must return a Tracker that is ready to use.
 */
package com.valvilio.tech.mobile.analytics

import android.content.Context

/**
 * Builds a tracker at start-up; the factories are named in the analytics.properties resource.
 */
interface TrackerFactory {
    fun build(context: Context): Tracker
}
