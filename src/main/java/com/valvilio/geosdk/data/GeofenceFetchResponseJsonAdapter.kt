/*
 * Reads and writes a GeofenceFetchResponse as a JSON object with one required key, data. The value
 * under that key is handled by the GeofenceResponse adapter obtained from the Moshi instance.
 * Unknown keys are skipped while reading, and writing always emits exactly the data key.
 */
package com.valvilio.geosdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * JSON adapter for the Kotlin class GeofenceFetchResponse
 * Implementation using Moshi Codegen
 */
class GeofenceFetchResponseJsonAdapter(moshi: Moshi) : JsonAdapter<GeofenceFetchResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "data"
    )

    private val geofenceResponseAdapter: JsonAdapter<GeofenceResponse> = moshi
        .adapter(GeofenceResponse::class.java, emptySet(), "data")

    override fun fromJson(reader: JsonReader): GeofenceFetchResponse {
        reader.beginObject()
        var data: GeofenceResponse? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null under data throws instead of being stored, so after the loop a null
                // local means the key never appeared.
                0 -> data = geofenceResponseAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        // The object is built only after endObject, so an absent data key throws once the whole
        // JSON object has been read.
        return GeofenceFetchResponse(
            data ?: throw Util.missingProperty("data_", "data", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: GeofenceFetchResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        geofenceResponseAdapter.toJson(writer, value.data)
        writer.endObject()
    }


    override fun toString(): String = "GeneratedJsonAdapter(GeofenceFetchResponse)"

}
