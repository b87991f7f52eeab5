/*
 * Names the SharedPreferences keys and file names for the SDK's caches; GeoUserCache reads the
 * user keys from both GEO_FILE_NAME and RAT_FILE_NAME.
 */
package com.valvilio.geosdk.util

/**
 * Shared preference keys for storing various data.
 */
internal object Key {
    const val USER_ID = "userId"
    const val BROADCASTED_USER_ID = "broadcastedUserId"
    const val EASY_ID = "easyId"
    const val CONFIG = "config"

    const val GEO_FILE_NAME = "com.valvilio.geosdk.user"
    const val RAT_FILE_NAME = "com.valvilio.esd.sdk.analytics.externalInformation"
    const val CONFIG_FILE_NAME = "com.valvilio.geosdk.config"
}
