/*
 * Serializes AppInfo; a missing version is written as an empty string, because putting null would
 * leave the key out.
 */
package com.valvilio.tech.mobile.sdkutils

import org.json.JSONObject

object StaticInfoUtil {

    /** The host app's name and version as a JSON string, e.g. {"name":"app","version":"1.0"}. */
    @JvmStatic
    fun getAppInfo(): String {
        val info = AppInfo.getInstance()
        return JSONObject().put("name", info.name).put("version", info.version ?: "").toString()
    }
}
