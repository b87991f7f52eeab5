/*
 * Converts between a JSON object holding a "geofences" array and a GeofenceResponse, passing the
 * array to a GeofenceModel list adapter built from the Moshi instance. fromJson requires the key,
 * rejects a null value and ignores every other key. toJson writes the single field.
 */
package com.valvilio.geosdk.data

import com.valvilio.geosdk.storage.GeofenceModel
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GeofenceResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GeofenceResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("geofences")

    /**
     * The parameterized List<GeofenceModel> type lets Moshi resolve an element adapter, so each
     * array entry is parsed as a GeofenceModel.
     */
    private val listOfGeofenceModelAdapter: JsonAdapter<List<GeofenceModel>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, GeofenceModel::class.java),
      emptySet(), "geofences")

    /**
     * Capacity 38 equals the length of the text: 21 characters for the prefix, 16 for the class
     * name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("GeofenceResponse").
            append(')') }

    override fun fromJson(reader: JsonReader): GeofenceResponse {
        var geofences: List<GeofenceModel>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> geofences = listOfGeofenceModelAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("geofences", "geofences", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An input such as {"other":1} skips the unknown key and then throws here, because
        // geofences was never set.
        return GeofenceResponse(
            geofences = geofences ?: throw Util.missingProperty("geofences", "geofences", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: GeofenceResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("geofences")
        listOfGeofenceModelAdapter.toJson(writer, value_.geofences)
        writer.endObject()
    }
}
