/*
 * Registers and removes Play Services geofences and builds a geofence centred on the user. Every
 * registration uses the PendingIntent from getGeofencePendingIntent, which lets removeAllGeofences
 * drop them all by that intent, while removeGeofences targets request ids. Results are only logged
 * through Timber.
 */
package com.valvilio.geosdk.storage

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.location.Location
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.valvilio.geosdk.mapper.GeofenceModelDataMapper
import com.valvilio.geosdk.util.getGeofencePendingIntent
import com.valvilio.geosdk.util.getGeofencingRequest
import timber.log.Timber

class GeofenceMonitorHelper {

    /**
     * Shared by monitorGeofence and removeGeofences, so both log their outcomes the same way.
     */
    val onSuccessListener =
        OnSuccessListener<Void?> { Timber.d("Geofence Success") }

    val onFailureListener =
        OnFailureListener { e -> Timber.d("Geofence Failure: ${e.message}") }

    /**
     * The permission lint check is suppressed, so callers must already hold location permission.
     * Models are turned into Geofence objects by GeofenceModelDataMapper before registration.
     */
    @SuppressLint("MissingPermission")
    fun monitorFences(
        context: Context,
        geofenceModels: List<GeofenceModel>,
    ) {
        monitorGeofence(context, GeofenceModelDataMapper().transform(geofenceModels))
    }

    @SuppressLint("MissingPermission")
    @JvmName("monitorGeofence")
    fun monitorGeofence(
        context: Context,
        geofenceList: List<Geofence>,
    ) {
        geofenceList.forEach {
            Timber.d("monitor: ${it.requestId}")
        }
        // Using the same PendingIntent as removeAllGeofences is what lets that method reach these
        // geofences.
        val geofencePendingIntent: PendingIntent = getGeofencePendingIntent(context)
        val geofencingClient: GeofencingClient = LocationServices.getGeofencingClient(context)
        geofencingClient.addGeofences(
            getGeofencingRequest(geofenceList),
            geofencePendingIntent
        ).run {
            addOnSuccessListener(
                onSuccessListener
            )
            addOnFailureListener(
                onFailureListener
            )
        }
    }

    fun removeAllGeofences(context: Context) {
        val geofencingClient = LocationServices.getGeofencingClient(context)
        val geofencePendingIntent: PendingIntent = getGeofencePendingIntent(context)
        geofencingClient.removeGeofences(geofencePendingIntent).run {
            addOnSuccessListener {
                Timber.d("All Geofences stopped")
            }
            addOnFailureListener {
                Timber.d("Failed to stop all geofences")
            }
        }
    }

    fun removeGeofences(
        context: Context,
        geofenceRequestIds: List<String>,
    ) {
        geofenceRequestIds.forEach { Timber.d("remove geofence: $it") }
        LocationServices.getGeofencingClient(context)
            .removeGeofences(geofenceRequestIds)
            .addOnSuccessListener(
                onSuccessListener
            )
            .addOnFailureListener(
                onFailureListener
            )
    }

    /**
     * Builds a 5000 m circle around the location that never expires, reports enter, dwell and
     * exit, and has zero loitering delay and responsiveness. Its fixed request id means
     * registering it again replaces the earlier one.
     */
    fun createUserGeofence(location: Location): Geofence {
        return Geofence.Builder() // Set the request ID of the geofence.
            .setRequestId(REQUEST_USER_ID)
            .setCircularRegion(
                location.latitude,
                location.longitude,
                USER_RADIUS
            ) // Set the expiration duration of the geofence.
            .setExpirationDuration(Geofence.NEVER_EXPIRE) // Set the transition types of interest.
            .setTransitionTypes(getAllTransitionTypes)
            .setLoiteringDelay(0)
            .setNotificationResponsiveness(
                0
            )
            .build()
    }

    companion object {
        const val REQUEST_USER_ID = "requestUserId"
        private const val USER_RADIUS = 5000f
        /**
         * ENTER, DWELL and EXIT (1, 4 and 2) combine to 7.
         */
        private const val getAllTransitionTypes =
            Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_DWELL or Geofence.GEOFENCE_TRANSITION_EXIT
    }
}
