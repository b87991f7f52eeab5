/*
 * Sealed set of location failures, each carrying a fixed message or one built from a caller's
 * prefix; because the class is sealed, a when over it can cover all four cases without an else.
 */
package com.valvilio.geosdk.error

import android.Manifest

/**
 * @hide
 */
sealed class LocationError {
    class UserError : LocationError() {
        val message = "Permission Denied"
    }

    class DeviceError : LocationError() {
        val message = "GPS turned off"
    }

    class NoFineLocPermission(msg: String) : LocationError() {
        val message = msg + " needs permission: " + Manifest.permission.ACCESS_FINE_LOCATION
    }

    class NoBackgroundPermission(msg: String) : LocationError() {
        val message = msg + " needs permission: " + Manifest.permission.ACCESS_BACKGROUND_LOCATION
    }
}
