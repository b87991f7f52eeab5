/*
 * Checks location permissions one at a time. hasBackgroundPermission short-circuits on
 * isVersionAtLeastQ before it asks ContextCompat, so it never makes that check below Q.
 */
package com.valvilio.geosdk.util

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * ACCESS_BACKGROUND_LOCATION exists only from API 29 (Q).
 */
internal fun isVersionAtLeastQ() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

// Below Android Q the background permission counts as granted.
internal fun hasBackgroundPermission(context: Context) =
    !isVersionAtLeastQ() || ContextCompat.checkSelfPermission(
        context,
        ACCESS_BACKGROUND_LOCATION
    ) == PackageManager.PERMISSION_GRANTED

internal fun hasFineLocPermission(context: Context) =
    ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) ==
        PackageManager.PERMISSION_GRANTED
