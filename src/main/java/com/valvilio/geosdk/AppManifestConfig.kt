/*
 * Gives the SDK its app id, subscription key and debug-logging flag from the app's manifest,
 * reading the meta-data once per instance; every construction also overwrites the shared
 * environment value.
 */
package com.valvilio.geosdk

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import com.valvilio.geosdk.util.GeoSDKUtil

/**
 * The SDK's settings, read from the app's manifest meta-data. Reading them also takes the
 * staging or production choice ("com.valvilio.geosdk.Environment") into [GeoSDKUtil.geoSDKEnv].
 */
internal class AppManifestConfig(context: Context) {

    /**
     * A manifest with no meta-data gives null here, and the empty Bundle that replaces it makes
     * every getter fall back to its default.
     */
    private val metaData: Bundle = context.packageManager
        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData ?: Bundle()

    init {
        GeoSDKUtil.geoSDKEnv = metaData.getString("com.valvilio.geosdk.Environment")
    }

    /**
     * A missing key gives an empty string, never null.
     */
    fun rasAppId(): String = metaData.getString("com.valvilio.geosdk.RasAppId").orEmpty()

    fun subscriptionKey(): String = metaData.getString("com.valvilio.geosdk.SubscriptionKey").orEmpty()

    fun logging(): Boolean = metaData.getBoolean("com.valvilio.geosdk.EnableDebugLogging", false)
}
