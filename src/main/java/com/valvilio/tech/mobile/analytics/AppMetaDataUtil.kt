package com.valvilio.tech.mobile.analytics

import android.content.Context

/**
 * Resolves the analytics endpoint, falling back to a built-in default when the manifest gives
 * none.
 */
internal object AppMetaDataUtil {

    fun getEndpoint(context: Context): String {
        // A new backend is built on each call, so the manifest metadata is read again every time.
        val endpoint = AppRatBackend(context).ratEndpoint()

        // Return the default api endpoint if there is no endpoint found in manifest.
        return if (endpoint.isNotEmpty()) endpoint else "https://rat.example/"
    }
}
