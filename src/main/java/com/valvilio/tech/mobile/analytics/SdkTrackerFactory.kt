/*
 * Reads the endpoint from the app metadata and saves it under the package-specific preference key
 * that SdkTracker.changeEndpoint falls back to on an empty URL. It then builds the tracker for
 * that endpoint.
 */
package com.valvilio.tech.mobile.analytics

import android.content.Context

import com.valvilio.tech.mobile.sdkutils.PreferencesUtil

/**
 * RAT SDK tracker builder factory
 */
internal class SdkTrackerFactory : TrackerFactory {
    /**
     * A method to build [SdkTracker] instance
     */
    override fun build(context: Context): Tracker {
        val endpoint = AppMetaDataUtil.getEndpoint(context)
        PreferencesUtil.putString(
            context,
            "${context.packageName}.sdk.endpoint",
            SdkTracker.DEFAULT_ENDPOINT_KEY,
            endpoint
        )

        return SdkTracker.initialize(context, endpoint)
    }
}
