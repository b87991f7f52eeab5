/*
 * Maps a GeofenceFetchRequest to and from a JSON object with the keys latitude, longitude, radius
 * and enabled. Reading collects each known key into a nullable local, skips unknown keys, and
 * builds the object only after the whole JSON object is consumed. Writing emits all four keys in a
 * fixed order. Both directions share the per-type adapters taken from the Moshi instance at
 * construction.
 */
package com.valvilio.geosdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * JSON adapter for the Kotlin class GeofenceFetchRequest
 * Implementation using Moshi Codegen
 */
class GeofenceFetchRequestJsonAdapter(moshi: Moshi) : JsonAdapter<GeofenceFetchRequest>() {

    /**
     * selectName returns the position of a key in this list, so the order here must match the 0 to
     * 3 branches in fromJson; any other key gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "latitude", "longitude", "radius", "enabled"
    )

    /**
     * Shared by latitude and longitude, both when reading and when writing.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi
        .adapter(Double::class.javaPrimitiveType, emptySet(), "latitude")

    private val floatAdapter: JsonAdapter<Float> = moshi
        .adapter(Float::class.javaPrimitiveType, emptySet(), "radius")

    private val stringAdapter: JsonAdapter<String> = moshi
        .adapter(String::class.java, emptySet(), "enabled")


    override fun fromJson(reader: JsonReader): GeofenceFetchRequest {
        reader.beginObject()
        var latitude: Double? = null
        var longitude: Double? = null
        var radius: Float? = null
        var enabled: String? = null
        // A key that appears twice simply overwrites the earlier value, so the last occurrence
        // wins.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws here, so a null local after the loop can only mean
                // the key was absent.
                0 -> latitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latitude", "latitude", reader)
                1 -> longitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("longitude", "longitude", reader)
                2 -> radius = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("radius", "radius", reader)
                3 -> enabled = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enabled", "enabled", reader)
                -1 -> {
                    // Unknown keys and their values are consumed and ignored; for example, an
                    // extra "id": 7 has no effect.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        // A missing latitude, longitude or radius throws, but a missing enabled is not an error:
        // the call simply leaves that argument out.
        return if (enabled == null) {
            GeofenceFetchRequest(
                latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
                longitude ?: throw Util.missingProperty("longitude", "longitude", reader),
                radius ?: throw Util.missingProperty("radius", "radius", reader),
            )
        } else {
            GeofenceFetchRequest(
                latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
                longitude ?: throw Util.missingProperty("longitude", "longitude", reader),
                radius ?: throw Util.missingProperty("radius", "radius", reader),
                enabled,
            )
        }
    }


    override fun toJson(writer: JsonWriter, value: GeofenceFetchRequest?) {
        if (value == null) {
            // A null value is rejected rather than written as JSON null; callers who need JSON
            // null must wrap the adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("latitude")
        doubleAdapter.toJson(writer, value.latitude)

        writer.name("longitude")
        doubleAdapter.toJson(writer, value.longitude)

        writer.name("radius")
        floatAdapter.toJson(writer, value.radius)

        writer.name("enabled")
        stringAdapter.toJson(writer, value.enabled)
        writer.endObject()
    }


    override fun toString(): String = "GeneratedJsonAdapter(GeofenceFetchRequest)"

}
