/*
 * Tracks the device location for analytics through Android's LocationManager. Construction runs
 * start(), which checks permissions, seeds geoLocationInfo from the network provider's last known
 * fix, or from the GPS provider's when that gives none, and registers listener with each enabled
 * provider it tries. The listener then keeps overwriting the location in that same
 * GeoLocationInfo. getLocationInfo retries start() while no fix exists, isLocationEnabled reports
 * whether a permitted provider is on, and unregisterLocationListener stops the updates.
 */
package com.valvilio.tech.mobile.analytics

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper

internal class GeoLocationManager(private val context: Context) {
    private val log = AnalyticsLogger()
    /**
     * getSystemService may return null; every use goes through a safe call, so without a manager
     * all location calls do nothing.
     */
    private var locationManager: LocationManager? =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
    private var geoLocationInfo = GeoLocationInfo()
    /**
     * Both fields hold raw PackageManager results and are refreshed by checkPermissions before
     * each use, so a permission granted after construction is picked up by the next start() or
     * isLocationEnabled call.
     */
    private var checkFineLocationPermission = 0
    private var checkCoarseLocationPermission = 0

    /**
     * Registered with the main looper, so callbacks run on the main thread; only onLocationChanged
     * acts.
     */
    private val listener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            geoLocationInfo.location = location
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
            // Do nothing.
        }

        override fun onProviderEnabled(provider: String) {
            // Do nothing.
        }

        override fun onProviderDisabled(provider: String) {
            // Do nothing.
        }
    }

    init {
        start()
    }

    private fun checkPermissions() {
        checkFineLocationPermission =
            context.packageManager.checkPermission(
                Manifest.permission.ACCESS_FINE_LOCATION, context.packageName
            )
        checkCoarseLocationPermission =
            context.packageManager.checkPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION, context.packageName
            )
    }

    private fun requestUpdatesFromProvider(provider: String): Location? {
        var location: Location? = null
        if (locationManager?.isProviderEnabled(provider) == true) {
            // Updates arrive at most every 600000 ms (ten minutes) and only after a move of at
            // least 10 metres.
            locationManager?.requestLocationUpdates(
                provider, 600000L,
                10f, listener, Looper.getMainLooper()
            )
            // The last known fix gives a value at once; it is null when the provider has none yet.
            location = locationManager?.getLastKnownLocation(provider)
        } else {
            log.debug("Provider %s not enabled", provider)
        }
        return location
    }

    private fun start() {
        var location: Location? = null

        checkPermissions()
        if (checkCoarseLocationPermission == PERMISSION_GRANTED) {
            // Network is tried first; GPS is tried below only when this left location null.
            location = requestUpdatesFromProvider(LocationManager.NETWORK_PROVIDER)
            geoLocationInfo.location = location
        } else {
            log.debug("Application does not have ACCESS_COARSE_LOCATION permission")
        }
        if (checkFineLocationPermission == PERMISSION_GRANTED) {
            if (location == null) {
                location = requestUpdatesFromProvider(LocationManager.GPS_PROVIDER)
                geoLocationInfo.location = location
            }
        } else {
            log.debug("Application does not have ACCESS_FINE_LOCATION permission")
        }
    }

    fun getLocationInfo(): GeoLocationInfo {
        // With no fix yet, start() runs again to re-check permissions and re-request updates; the
        // returned object is the one the listener keeps updating.
        if (geoLocationInfo.location == null) {
            start()
        }
        return geoLocationInfo
    }

    fun isLocationEnabled(): Boolean {
        checkPermissions()
        if (checkCoarseLocationPermission == PERMISSION_GRANTED) {
            if (locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == true) {
                return true
            }
        }
        if (checkFineLocationPermission == PERMISSION_GRANTED) {
            if (locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true) {
                return true
            }
        }
        return false
    }

    fun unregisterLocationListener() {
        try {
            // A RuntimeException here is logged and passed to the error callback, if one is set,
            // instead of reaching the caller.
            locationManager?.removeUpdates(listener)
        } catch (ex: RuntimeException) {
            val errMsg = "Application does not support Location Service permission"
            log.warn(ex, errMsg)
            RealAnalyticsManager.errorCallback?.invoke(AnalyticsException(errMsg, ex))
        }
    }

    companion object {
        /**
         * Mirrors PackageManager.PERMISSION_GRANTED, which is 0.
         */
        private const val PERMISSION_GRANTED = 0
    }
}
