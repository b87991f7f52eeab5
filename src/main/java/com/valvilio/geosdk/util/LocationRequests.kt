/*
 * Builds the Play services location requests the SDK makes: a one-shot current-location request,
 * repeating collection requests and a high-accuracy instant stream. Collection intervals come in
 * seconds and are turned into milliseconds, so 60 becomes 60000. The instant stream only starts
 * with fine location permission.
 */
package com.valvilio.geosdk.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Looper
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.valvilio.geosdk.data.Accuracy
import com.valvilio.geosdk.data.accuracyValueToPriority
import com.valvilio.geosdk.initializer.INSTANT_UPDATE_INTERVAL
import timber.log.Timber

/**
 * A one-time request at the configured accuracy, high accuracy when none is configured.
 */
internal fun createCurrentLocationRequest(accuracy: Accuracy?): CurrentLocationRequest =
    CurrentLocationRequest.Builder()
        .setPriority(accuracyValueToPriority((accuracy ?: Accuracy.HIGH).value))
        .build()

/**
 * Repeated updates every [intervalSeconds] at the given accuracy value, for collection.
 */
internal fun createLocationRequest(accuracyValue: Int, intervalSeconds: Int): LocationRequest =
    LocationRequest.Builder(accuracyValueToPriority(accuracyValue), intervalSeconds * 1000L).build()

/**
 * Asks for fresh locations at high accuracy; the callback removes itself once it has one.
 */
@SuppressLint("MissingPermission")
internal fun Context.requestInstantLocation(callback: LocationCallback) {
    // Without fine location permission it logs and returns, so the callback is never called.
    if (!hasFineLocPermission(this)) {
        Timber.w("No location permission for an instant location")
        return
    }
    // Repeats at INSTANT_UPDATE_INTERVAL until the updates are removed, and this function never
    // removes them itself.
    val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, INSTANT_UPDATE_INTERVAL).build()
    // Results are delivered on the main thread, so the callback runs there and must stay short.
    LocationServices.getFusedLocationProviderClient(this)
        .requestLocationUpdates(request, callback, Looper.getMainLooper())
}
