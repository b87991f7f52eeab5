package com.valvilio.tech.mobile.analytics

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

/**
 * Handle app metadata for backend
 *
 * @param context Requires application context
 * @property metadata application metadata from the manifest
 */
internal class AppRatBackend(context: Context) {

    private val metadata: Bundle

    init {
        // Read once at construction; later calls see this snapshot of the manifest metadata.
        metadata = context.packageManager
                    .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData ?: Bundle()
    }

    /**
     * Returns an empty string when the key is absent, which callers treat as "not configured".
     */
    fun ratEndpoint(): String =
        metadata.getString("com.valvilio.tech.mobile.analytics.RATEndpoint", "")
}
