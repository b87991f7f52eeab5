/*
 * Converts GeoDataLog values to and from JSON objects through Moshi. Each property is handed to an
 * adapter for its type, and each adapter is fetched once from the Moshi instance when this adapter
 * is built. Reading matches each incoming key against a fixed name table and stores the value in a
 * local nullable slot. The object is built only after the closing brace, so keys may arrive in any
 * order. Writing emits all thirteen properties in declaration order.
 */
package com.valvilio.geosdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GeoDataLogJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GeoDataLog>() {
    /**
     * Each name's position here is the index that selectName returns, so the when branches in
     * fromJson depend on this exact order; for example, "mnetw" is index 11 and "advertisingId" is
     * index 12.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("latitude", "longitude", "altitude", "speed", "accuracy",
        "provider", "bearing", "geoTimestamp", "ipAddress", "platform", "mcn", "mnetw", "advertisingId")

    /**
     * One double adapter is shared by latitude, longitude and altitude, and floatAdapter likewise
     * serves speed, accuracy and bearing.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter<Double>(Double::class.java,
        emptySet(), "latitude")

    private val floatAdapter: JsonAdapter<Float> = moshi.adapter<Float>(Float::class.java,
        emptySet(), "speed")

    /**
     * This has the same String type as stringAdapter but is declared nullable, so a JSON null is
     * accepted for provider, ipAddress, mcn and advertisingId instead of raising an error.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
        emptySet(), "provider")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.java,
        emptySet(), "geoTimestamp")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "platform")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java,
        emptySet(), "mnetw")

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("GeoDataLog").append(')')
    }

    override fun fromJson(reader: JsonReader): GeoDataLog {
        // Every slot starts as null, so a null after the loop means the key never appeared; a key
        // that appears twice simply overwrites its earlier value.
        var latitude: Double? = null
        var longitude: Double? = null
        var altitude: Double? = null
        var speed: Float? = null
        var accuracy: Float? = null
        var provider: String? = null
        var bearing: Float? = null
        var geoTimestamp: Long? = null
        var ipAddress: String? = null
        var platform: String? = null
        var mcn: String? = null
        var mnetw: Int? = null
        var advertisingId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Required properties reject an explicit JSON null at once with unexpectedNull.
                // This is a separate error from the missingProperty one raised later when the key
                // is absent.
                0 -> latitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latitude",
                    "latitude", reader)
                1 -> longitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("longitude",
                    "longitude", reader)
                2 -> altitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("altitude",
                    "altitude", reader)
                3 -> speed = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("speed", "speed",
                    reader)
                4 -> accuracy = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accuracy",
                    "accuracy", reader)
                // Optional strings end up null whether the value was null or the key was missing.
                5 -> provider = nullableStringAdapter.fromJson(reader)
                6 -> bearing = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bearing",
                    "bearing", reader)
                7 -> geoTimestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("geoTimestamp",
                    "geoTimestamp", reader)
                8 -> ipAddress = nullableStringAdapter.fromJson(reader)
                9 -> platform = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform",
                    "platform", reader)
                10 -> mcn = nullableStringAdapter.fromJson(reader)
                11 -> mnetw = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mnetw", "mnetw", reader)
                12 -> advertisingId = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well as the name keeps the reader aligned on the next
                    // key, and nested objects or arrays are skipped whole, so extra fields do not
                    // fail parsing.
                    reader.skipValue()
                }
            }
        }
        // The closing brace must be consumed before construction so that the reader is left
        // positioned after this object.
        reader.endObject()
        // A missing required key throws here; for example, JSON lacking "platform" fails even when
        // every other field is present.
        return GeoDataLog(
            latitude = latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
            longitude = longitude ?: throw Util.missingProperty("longitude", "longitude", reader),
            altitude = altitude ?: throw Util.missingProperty("altitude", "altitude", reader),
            speed = speed ?: throw Util.missingProperty("speed", "speed", reader),
            accuracy = accuracy ?: throw Util.missingProperty("accuracy", "accuracy", reader),
            provider = provider,
            bearing = bearing ?: throw Util.missingProperty("bearing", "bearing", reader),
            geoTimestamp = geoTimestamp ?: throw Util.missingProperty("geoTimestamp", "geoTimestamp", reader),
            ipAddress = ipAddress,
            platform = platform ?: throw Util.missingProperty("platform", "platform", reader),
            mcn = mcn,
            mnetw = mnetw ?: throw Util.missingProperty("mnetw", "mnetw", reader),
            advertisingId = advertisingId,
        )
    }

    /**
     * A null value can only be written when this adapter is wrapped with nullSafe; otherwise the
     * guard below throws.
     */
    override fun toJson(writer: JsonWriter, value_: GeoDataLog?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("latitude")
        doubleAdapter.toJson(writer, value_.latitude)
        writer.name("longitude")
        doubleAdapter.toJson(writer, value_.longitude)
        writer.name("altitude")
        doubleAdapter.toJson(writer, value_.altitude)
        writer.name("speed")
        floatAdapter.toJson(writer, value_.speed)
        writer.name("accuracy")
        floatAdapter.toJson(writer, value_.accuracy)
        writer.name("provider")
        nullableStringAdapter.toJson(writer, value_.provider)
        writer.name("bearing")
        floatAdapter.toJson(writer, value_.bearing)
        writer.name("geoTimestamp")
        longAdapter.toJson(writer, value_.geoTimestamp)
        writer.name("ipAddress")
        nullableStringAdapter.toJson(writer, value_.ipAddress)
        writer.name("platform")
        stringAdapter.toJson(writer, value_.platform)
        writer.name("mcn")
        nullableStringAdapter.toJson(writer, value_.mcn)
        writer.name("mnetw")
        intAdapter.toJson(writer, value_.mnetw)
        writer.name("advertisingId")
        nullableStringAdapter.toJson(writer, value_.advertisingId)
        writer.endObject()
    }
}
