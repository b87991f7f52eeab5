/*
 * Turns geofencing failures into text from the SDK's string resources. The Exception overload
 * unwraps an ApiException to its status code and hands it to the Int overload. That overload maps
 * three GeofenceStatusCodes values to their own strings and any other code to the generic
 * unknown-error string.
 */
package com.valvilio.geosdk.error

import android.content.Context

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.GeofenceStatusCodes
import com.valvilio.geosdk.GeoSdkResourceIds

/**
 * @hide
 */
object GeofenceErrorMessages {

    /**
     * Takes no error input and always returns the string asking for location collection.
     */
    fun getErrorString(context: Context): String {
        return context.resources
            .getString(GeoSdkResourceIds.string.geofencing_need_location_collection)
    }

    fun getErrorString(context: Context, e: Exception?): String {
        // A null exception, or any exception that is not an ApiException, has no status code and
        // gets the unknown-error string.
        return if (e is ApiException) {
            getErrorString(context, e.statusCode)
        } else {
            context.resources.getString(GeoSdkResourceIds.string.unknown_geofence_error)
        }
    }

    fun getErrorString(context: Context, errorCode: Int): String {
        val resources = context.resources
        return when (errorCode) {
            GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE -> resources.getString(GeoSdkResourceIds.string.geofence_not_available)
            GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES -> resources.getString(GeoSdkResourceIds.string.geofence_too_many_geofences)
            GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS -> resources.getString(
                GeoSdkResourceIds.string.geofence_too_many_pending_intents
            )
            else -> resources.getString(GeoSdkResourceIds.string.unknown_geofence_error)
        }
    }
}
