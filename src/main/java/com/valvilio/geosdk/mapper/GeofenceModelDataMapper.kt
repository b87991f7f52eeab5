package com.valvilio.geosdk.mapper

import com.google.android.gms.location.Geofence
import com.valvilio.geosdk.storage.GeofenceModel

/**
 * No transition bits; convertTypes starts from this and ORs flags onto it.
 */
private const val DEFAULT_TRANSITION_TYPE = 0

/**
 * Enter the geofence.
 */
const val GEOFENCE_ENTER = 1

/**
 * Exit the geofence.
 */
const val GEOFENCE_EXIT = 2
/**
 * Dwell in the geofence.
 */
const val GEOFENCE_DWELL = 3
/**
 * Represents all GeofencingEvent types.
 */
const val GEOFENCE_ALL = 4

class GeofenceModelDataMapper() {

    /**
     * Convert int to Geofence.GEOFENCE_TRANSITION type.
     */
    private fun convertTypes(transitionType: IntArray): Int {

        var convertedType = DEFAULT_TRANSITION_TYPE

        // Values outside 1..4 add nothing, and duplicates are harmless since OR is idempotent.
        // Example: [1, 3] gives ENTER or DWELL; an empty array gives 0.
        for (i in transitionType) {
            when (i) {
                GEOFENCE_ENTER -> convertedType = convertedType or Geofence.GEOFENCE_TRANSITION_ENTER
                GEOFENCE_EXIT -> convertedType = convertedType or Geofence.GEOFENCE_TRANSITION_EXIT
                GEOFENCE_DWELL -> convertedType = convertedType or Geofence.GEOFENCE_TRANSITION_DWELL
                GEOFENCE_ALL -> convertedType = convertedType or Geofence.GEOFENCE_TRANSITION_ENTER or
                        Geofence.GEOFENCE_TRANSITION_EXIT or Geofence.GEOFENCE_TRANSITION_DWELL
            }
        }

        return convertedType
    }


    /**
     * The request id is the model id as text, so models sharing an id produce geofences with the
     * same request id.
     */
    fun transform(geofenceModel: GeofenceModel): Geofence {
        return Geofence.Builder()
                // Set the circular region of the geofence.
                .setCircularRegion(
                        geofenceModel.latitude,
                        geofenceModel.longitude,
                        geofenceModel.radius)

                // Set the transition types of interest. Alerts are only generated for these
                // transition.
                .setTransitionTypes(convertTypes(geofenceModel.transitionType))

                // No loitering delay.
                .setLoiteringDelay(0)

                .setRequestId(geofenceModel.id.toString())

                // The geofence never expires.
                .setExpirationDuration(Geofence.NEVER_EXPIRE)

                .setNotificationResponsiveness(0)

                // Create the geofence.
                .build()
    }

    /**
     * Keeps input order; an empty list maps to an empty list.
     */
    fun transform(geofences: List<GeofenceModel>): List<Geofence> {

        val geofenceList = ArrayList<Geofence>(geofences.size)

        for (geofenceModel: GeofenceModel in geofences) {
            geofenceList.add(transform(geofenceModel))
        }

        return geofenceList
    }
}
