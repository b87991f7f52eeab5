/*
 * Copies a Payload's position, connection and geofence event fields one to one into a
 * GeofenceEventLog, and flattens the payload's geofence into a GeofenceEventDetail.
 */
package com.valvilio.geosdk.mapper

import com.valvilio.geosdk.data.GeofenceEventDetail
import com.valvilio.geosdk.data.GeofenceEventLog
import com.valvilio.geosdk.data.Payload

class GeofenceEventLogMapper(val it: Payload) {

    fun transform(): GeofenceEventLog {
        // A GeofenceEventDetail is always built, even when the payload's geofence is null. In that
        // case the safe calls leave all five of its fields null rather than leaving the log's
        // geofence null.
        return GeofenceEventLog(
                latitude = it.latitude,
                longitude = it.longitude,

                altitude = it.altitude,
                platform = it.platform,
                advertisingId = it.advertisingId,
                mcn = it.mcn,
                mnetw = it.mnetw,
                ipAddress = it.ipAddress,
                speed = it.speed,
                provider = it.provider,
                accuracy = it.accuracy,
                bearing = it.bearing,
                eventAction = it.eventAction,
                eventDetail = it.eventDetail,
                evenType = it.evenType,
                geoEventId = it.geoEventId,
                geofence = GeofenceEventDetail(
                        latitude = it.geofence?.latitude,
                        longitude = it.geofence?.longitude,
                        name = it.geofence?.name,
                        externalId = it.geofence?.externalId,
                        id = it.geofence?.id),
                timestamp = it.timestamp)

    }
}
