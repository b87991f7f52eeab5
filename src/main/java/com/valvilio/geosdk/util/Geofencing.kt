/*
 * Builds what registering fences with Play services needs and translates its transition codes into
 * the SDK's. Every fence shares one PendingIntent that is aimed at SDKGeofenceTransitionReceiver.
 */
package com.valvilio.geosdk.util

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import com.valvilio.geosdk.service.SDKGeofenceTransitionReceiver

/**
 * The one PendingIntent given to Play services for every fence, so that removing by it removes
 * them all. Mutable, so that Play services can add the transition to it.
 */
internal fun getGeofencePendingIntent(context: Context): PendingIntent =
    PendingIntent.getBroadcast(
        context,
        0,
        Intent(context, SDKGeofenceTransitionReceiver::class.java),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
    )

/**
 * Fences the device is already in trigger an enter at once.
 */
internal fun getGeofencingRequest(geofences: List<Geofence>): GeofencingRequest =
    GeofencingRequest.Builder()
        .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
        .addGeofences(geofences)
        .build()

/**
 * Play services' transition (enter 1, exit 2, dwell 4) as the SDK and its fences number it
 * (enter 1, exit 2, dwell 3).
 */
internal fun Int.getSDKGeofenceEventType(): Int = when (this) {
    // Only dwell differs: 4 becomes 3. Enter 1, exit 2 and any other value pass through unchanged,
    // so 5 stays 5.
    Geofence.GEOFENCE_TRANSITION_DWELL -> 3
    else -> this
}
