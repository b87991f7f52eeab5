/*
 * Reports a map with a single entry, the "analytics" key with the fixed VERSION, and the JSON text
 * of that map.
 */
package com.valvilio.tech.mobile.analytics

import android.content.Context
import org.json.JSONObject

/**
 * The SDKs in the app and their versions, sent with install events.
 */
internal object RealStaticInfoUtil {
    private const val VERSION = "9.0.0"

    fun getSdkInfoMap(context: Context): Map<String, Any> = mapOf("analytics" to VERSION)

    /**
     * For example, the JSON text is {"analytics":"9.0.0"}.
     */
    fun getSdkInfo(context: Context): String = JSONObject(getSdkInfoMap(context)).toString()
}
