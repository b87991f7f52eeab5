/*
 * Serializes a Payload into one flat JSON object by writing each field directly through Moshi's
 * JsonWriter: location and device fields first, then optional identifiers and any user-action keys
 * at the top level. The rest of the output depends on whether a geofence is present. Geofence
 * events add an event type, a nested geofence object and the event action and detail, while plain
 * location reports add network and speed fields instead. Fields appear in the order of the calls,
 * and the timestamp is turned into an ISO 8601 string by TimestampUtils before it is written.
 */
package com.valvilio.geosdk.data

import com.valvilio.geosdk.api.TimestampUtils
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import okio.Buffer
import org.json.JSONObject

internal class PayloadAdapter {
    @ToJson
    fun toJson(writer: JsonWriter, payload: Payload) {
        with(writer) {
            beginObject()

            name("latitude").value(payload.latitude)
            name("longitude").value(payload.longitude)
            name("altitude").value(payload.altitude)
            name("accuracy").value(payload.accuracy)
            name("provider").value(payload.provider)
            name("bearing").value(payload.bearing)
            name("geoTimestamp").value(TimestampUtils.getISO8601StringForDate(payload.timestamp))
            name("platform").value(payload.platform)
            name("advertisingId").value(payload.advertisingId)
            name("deviceId").value(payload.deviceId)

            //optional fields
            payload.easyId?.let {
                name("easyid").value(it)
            }

            payload.userId?.let {
                name("userid").value(it)
            }

            payload.userAction?.let {
                // userAction must be JSON object text, or the JSONObject constructor throws
                // JSONException; each of its top-level keys becomes a field of the payload object
                // itself, with the value read by getString.
                JSONObject(it).apply {
                    keys().forEach { item ->
                        name(item).value(this.getString(item))
                    }
                }
            }

            // The presence of a geofence alone chooses between two field sets that never share a
            // key.
            if (payload.geofence != null) {
                // event type 4 is reported as 3
                name("eventType").value(
                    if (payload.evenType?.toInt() == 4)
                        3 else payload.evenType
                )
                val objectGeofence = JSONObject()
                objectGeofence.put("id", payload.geofence.id)
                objectGeofence.put("name", payload.geofence.name)
                objectGeofence.put("externalId", payload.geofence.externalId)
                objectGeofence.put("latitude", payload.geofence.latitude)
                objectGeofence.put("longitude", payload.geofence.longitude)
                objectGeofence.put("radius", payload.geofence.radius)

                with(name("geofence")) {
                    // JsonWriter.value(BufferedSource) copies the buffer's bytes as a raw JSON
                    // value, so the geofence appears as a nested object rather than a quoted
                    // string.
                    value(Buffer().writeUtf8(objectGeofence.toString()))

                }

                payload.eventAction?.let {
                    name("eventAction").value(
                        it
                    )
                }
                payload.eventDetail?.let {
                    name("eventDetail").value(it)
                }
            } else {
                //fields sent when there is no geofence
                name("mcn").value(payload.mcn)
                name("mnetw").value(payload.mnetw)
                name("ipAddress").value(payload.ipAddress)
                name("speed").value(payload.speed)
            }

            endObject()
        }

        @FromJson
        fun fromJson(payload: Payload): Payload {
            return payload
        }
    }
}
