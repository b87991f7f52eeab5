/*
 * Reads and writes the SDK's settings in one private SharedPreferences file, opened each time
 * through Util.allowReadAndWrite. Writes use apply, so they reach disk asynchronously, but a read
 * right after a write already sees the new value.
 */
package com.valvilio.geosdk.util

import android.content.Context
import android.content.SharedPreferences

/**
 * The SDK's own settings: geofencing on or off, the fences' last update time on the server and the
 * advertising id set by the app.
 */
private const val SETTINGS_FILE_NAME = "com.valvilio.geosdk.settings"
private const val GEOFENCING_KEY = "geofencing"
private const val LAST_UPDATE_TIME_KEY = "geofenceLastUpdateTime"
private const val ADVERTISING_ID_KEY = "advertisingId"

private fun settings(context: Context): SharedPreferences = Util.allowReadAndWrite {
    context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE)
}

/**
 * Geofencing reads as off until it is saved as on.
 */
internal fun getGeofencingPref(context: Context): Boolean =
    settings(context).getBoolean(GEOFENCING_KEY, false)

internal fun saveGeofencingPref(context: Context, enabled: Boolean) =
    settings(context).edit().putBoolean(GEOFENCING_KEY, enabled).apply()

/**
 * Null until a time is first saved. After removeLastUpdateTime it is null again, so
 * GeofenceWorker's comparison with the server's time differs and the fences are fetched again.
 */
internal fun Context.getLastUpdateTime(): String? =
    settings(this).getString(LAST_UPDATE_TIME_KEY, null)

internal fun Context.saveLastUpdateTime(time: String) =
    settings(this).edit().putString(LAST_UPDATE_TIME_KEY, time).apply()

internal fun Context.removeLastUpdateTime() =
    settings(this).edit().remove(LAST_UPDATE_TIME_KEY).apply()

/**
 * getAdditionalData reads back this same value, and it stays null until this is first called.
 */
internal fun saveAdditionalData(context: Context, advertisingId: String) =
    settings(context).edit().putString(ADVERTISING_ID_KEY, advertisingId).apply()

internal fun getAdditionalData(context: Context): String? =
    settings(context).getString(ADVERTISING_ID_KEY, null)
