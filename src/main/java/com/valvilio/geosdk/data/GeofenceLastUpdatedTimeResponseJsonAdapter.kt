/*
 * Converts GeofenceLastUpdatedTimeResponse to and from a JSON object holding a single required
 * string, lastUpdateTime. The string adapter from the Moshi instance handles the value in both
 * directions. Reading tolerates extra keys by skipping them, and writing rejects a null object.
 */
package com.valvilio.geosdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * JSON adapter for the Kotlin class GeofenceLastUpdatedTimeResponse
 * Implementation using Moshi Codegen
 */
class GeofenceLastUpdatedTimeResponseJsonAdapter(moshi: Moshi) : JsonAdapter<GeofenceLastUpdatedTimeResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "lastUpdateTime"
    )

    private val stringAdapter: JsonAdapter<String> = moshi
        .adapter(String::class.java, emptySet(), "lastUpdateTime")

    override fun fromJson(reader: JsonReader): GeofenceLastUpdatedTimeResponse {
        reader.beginObject()
        var lastUpdateTime: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Given {"lastUpdateTime": null}, this throws at once; given {}, the loop ends
                // with the local still null and the check below throws instead.
                0 -> lastUpdateTime = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("lastUpdateTime", "lastUpdateTime", reader)

                -1 -> {
                    // skipName must come before skipValue because selectName leaves an unmatched
                    // name unconsumed.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        return GeofenceLastUpdatedTimeResponse(
            lastUpdateTime ?: throw Util.missingProperty("lastUpdateTime", "lastUpdateTime", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: GeofenceLastUpdatedTimeResponse?) {
        if (value == null) {
            // Writing null is refused; wrapping with nullSafe() is the way to emit JSON null for
            // this type.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("lastUpdateTime")
        stringAdapter.toJson(writer, value.lastUpdateTime)
        writer.endObject()
    }


    override fun toString(): String = "GeneratedJsonAdapter(GeofenceLastUpdatedTimeResponse)"

}
