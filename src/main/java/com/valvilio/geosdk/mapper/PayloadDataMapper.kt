/*
 * Flattens a stored LocationModel into a Payload. It adds the geofence event type, plus an action
 * and detail looked up in the geofence's transition map, along with device, user and easy ids
 * fetched through the given Context.
 */
package com.valvilio.geosdk.mapper

import android.content.Context
import com.valvilio.geosdk.data.Ckp
import com.valvilio.geosdk.data.Payload
import com.valvilio.geosdk.storage.LocationModel
import com.valvilio.geosdk.util.GeoUserCache
import com.valvilio.geosdk.util.getSDKGeofenceEventType

class PayloadDataMapper(private val locationModel: LocationModel) {

    /**
     * The Context is needed only for the device identifier and the user cache. The cache instance
     * is fetched once for each id.
     */
    fun transform(context: Context): Payload {

        return Payload(
                latitude = locationModel.latitude,
                longitude = locationModel.longitude,

                altitude = locationModel.altitude,
                speed = locationModel.speed,
                accuracy = locationModel.accuracy,
                provider = locationModel.provider,
                bearing = locationModel.bearing,
                //it is impossible that null
                timestamp = locationModel.timestamp,
                source = locationModel.source,
                ipAddress = locationModel.connectionParams.ipAddress,
                platform = locationModel.connectionParams.platform,
                mcn = locationModel.connectionParams.mcn,
                mnetw = locationModel.connectionParams.mNetworkType,
                advertisingId = locationModel.connectionParams.advertisingId,
                userAction = locationModel.userAction,
                geofence = locationModel.geofence,
                geoEventId = locationModel.geoEventId,

                evenType = locationModel.eventType?.toInt()?.getSDKGeofenceEventType(),
                eventAction = locationModel.eventType?.toInt()?.let {
                    // eventType is turned into an Int, and getSDKGeofenceEventType maps it to the
                    // key into transitionMap. The entry at 0 becomes eventAction, and a null
                    // eventType, geofence, map or key gives null.
                    locationModel.geofence?.transitionMap?.get(it.getSDKGeofenceEventType())?.get(0)
                },
                eventDetail = locationModel.eventType?.toInt()?.let {
                    // The entry at 1 under the same key becomes eventDetail, so action and detail
                    // always come from one transitionMap entry.
                    locationModel.geofence?.transitionMap?.get(it.getSDKGeofenceEventType())?.get(1)
                },

                //device identifier
                deviceId = Ckp.deviceIdentifier(context),

                userId = GeoUserCache.getInstance(context).getUserId(),
                easyId = GeoUserCache.getInstance(context).getEasyId()

        )
    }
}
