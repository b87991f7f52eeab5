package com.valvilio.geosdk.mapper

import com.valvilio.geosdk.data.GeoDataLog
import com.valvilio.geosdk.storage.LocationModel

/**
 * Mapper that transform Current location to GeoDataLog
 */
class GeoDataLogMapper(val it: LocationModel) {

    /**
     * Flattens the model and its connectionParams into one GeoDataLog; the model's source,
     * userAction and geofence are not carried over.
     */
    fun transform(): GeoDataLog {

        //fetch data from LocationModel, not Location
        return GeoDataLog(
            latitude = it.latitude,
            longitude = it.longitude,

            altitude = it.altitude,
            bearing = it.bearing,
            accuracy = it.accuracy,
            provider = it.provider,
            speed = it.speed,
            //it is impossible that null
            geoTimestamp = it.timestamp,
            ipAddress = it.connectionParams.ipAddress,
            mnetw = it.connectionParams.mNetworkType,
            mcn = it.connectionParams.mcn,
            advertisingId = it.connectionParams.advertisingId,
            platform = it.connectionParams.platform)
    }



}
