package com.valvilio.tech.mobile.analytics

import android.location.Location

/**
 * Get specific location data through its variable. An object of [Location] containing all the
 * available Geolocation related information which consists of Timestamp, Latitude and Longitude,
 * Altitude, Speed and Accuracy.
 */

class GeoLocationInfo {
    /**
     * Disabling hides this data without clearing the stored location.
     */
    var location: Location? = null
    @set:JvmName("setEnableGeoLocation")
    var enableGeoLocation: Boolean = true

    val timestamp: Long?
        get() {
            // Gives -1, converted to the property's type, when there is no location or tracking is
            // disabled.
            return if (location != null && enableGeoLocation) location?.time else INVALID.toLong()
        }

    val latitude: Double?
        get() {
            return if (location != null && enableGeoLocation) location?.latitude else INVALID.toDouble()
        }

    val longitude: Double?
        get() {
            return if (location != null && enableGeoLocation) location?.longitude else INVALID.toDouble()
        }

    val altitude: Double?
        get() {
            return if (location != null && enableGeoLocation) location?.altitude else INVALID.toDouble()
        }

    val speed: Float?
        get() {
            return if (location != null && enableGeoLocation) location?.speed else INVALID.toFloat()
        }

    val accuracy: Float?
        get() {
            return if (location != null && enableGeoLocation) location?.accuracy else INVALID.toFloat()
        }

    companion object {
        private const val INVALID = -1
    }
}
