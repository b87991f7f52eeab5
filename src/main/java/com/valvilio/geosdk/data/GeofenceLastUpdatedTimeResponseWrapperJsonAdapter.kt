/*
 * Reads and writes GeofenceLastUpdatedTimeResponseWrapper as a JSON object with a "status" string
 * and a "data" object. Each value goes to a child adapter taken from the Moshi instance at
 * construction. fromJson collects both fields in any order, skips unknown keys and builds the
 * wrapper only after the object closes. toJson writes the two fields in a fixed order, "status"
 * first.
 */
package com.valvilio.geosdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GeofenceLastUpdatedTimeResponseWrapperJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GeofenceLastUpdatedTimeResponseWrapper>() {
    /**
     * Index order matters: selectName returns 0 for "status" and 1 for "data", which matches the
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("status", "data")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "status")

    private val geofenceLastUpdatedTimeResponseAdapter:
        JsonAdapter<GeofenceLastUpdatedTimeResponse> =
        moshi.adapter(GeofenceLastUpdatedTimeResponse::class.java, emptySet(), "data")

    override fun toString(): String = buildString(60) {
            append("GeneratedJsonAdapter(").append("GeofenceLastUpdatedTimeResponseWrapper")
      .append(')') }

    override fun fromJson(reader: JsonReader): GeofenceLastUpdatedTimeResponseWrapper {
        var status: String? = null
        var data: GeofenceLastUpdatedTimeResponse? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value. An explicit JSON null for either field
            // throws at once instead of being treated as absent.
            when (reader.selectName(options)) {
                0 -> status = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("status", "status", reader)
                1 -> data = geofenceLastUpdatedTimeResponseAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("data_", "data", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are only detected here, after endObject. For example, {"status":"ok"} is
        // read in full and then throws because "data" was never set.
        return GeofenceLastUpdatedTimeResponseWrapper(
            status = status ?: throw Util.missingProperty("status", "status", reader),
            data = data ?: throw Util.missingProperty("data_", "data", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: GeofenceLastUpdatedTimeResponseWrapper?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("data")
        geofenceLastUpdatedTimeResponseAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
