/*
 * Builds LocationModel records from Android Location fixes. Each record is stamped with the source
 * string given at construction, the caller's connection parameters, an optional user action and an
 * optional geofence.
 */
package com.valvilio.geosdk.mapper

import android.location.Location
import com.valvilio.geosdk.storage.ConnectionParams
import com.valvilio.geosdk.storage.GeofenceModel
import com.valvilio.geosdk.storage.LocationModel

class LocationModelDataMapper(private val source: String) {

    fun transform(
            location: Location,
            connectionParams: ConnectionParams,
            userAction: String? = null,
            geofenceModel: GeofenceModel? = null,
            accessToken: String?,
            accessTokenScope: String?): LocationModel {

        return LocationModel(
                latitude = location.latitude,
                longitude = location.longitude,
                altitude = location.altitude,
                speed = location.speed,
                accuracy = location.accuracy,
                bearing = location.bearing,
                timestamp = location.time,
                provider = location.provider,
                source = source,
                connectionParams = connectionParams,
                userAction = userAction,
                geofence = geofenceModel
        )
    }

    /**
     * In this batch form, every location shares the same connection parameters and user action,
     * and no geofence is passed, so each model's geofence is null. The output keeps the input
     * order, and an empty list gives an empty list.
     */
    fun transform(
            locations: List<Location>,
            connectionParams: ConnectionParams,
            userAction: String? = null): List<LocationModel> {

        val locationModels = ArrayList<LocationModel>(locations.size)

        for (location in locations) {
            // The token arguments must be named because the defaulted geofenceModel parameter
            // comes before them.
            locationModels.add(transform(location, connectionParams, userAction, accessToken = null, accessTokenScope = null))
        }

        return locationModels
    }

}
