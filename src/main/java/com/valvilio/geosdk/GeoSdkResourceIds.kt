/*
 * Re-exports five string resource ids of the host app's R class, so SDK code can refer to them as
 * GeoSdkResourceIds.string plus the resource name.
 */
package com.valvilio.geosdk

import tv.tok.visselkobe.R

/**
 * The SDK's resource ids, as the SDK names them.
 */
object GeoSdkResourceIds {
    /**
     * The lowercase object name mirrors R.string, and the suppression silences the naming check
     * for it.
     */
    @Suppress("ClassName")
    object string {
        val geofencing_need_location_collection = R.string.geofencing_need_location_collection
        val unknown_geofence_error = R.string.unknown_geofence_error
        val geofence_not_available = R.string.geofence_not_available
        val geofence_too_many_geofences = R.string.geofence_too_many_geofences
        val geofence_too_many_pending_intents = R.string.geofence_too_many_pending_intents
    }
}
