/*
 * Converts LocationModel to and from JSON objects with Moshi, using delegate adapters that the
 * constructor obtains once from the given Moshi instance. fromJson matches each name against
 * options, stores each value in its own local variable, and then builds the model. It uses the
 * plain constructor when both geoEventId and eventType were present, and otherwise a reflectively
 * looked-up defaults constructor cached in constructorRef. uid is not a constructor argument, so
 * it is assigned after construction. toJson writes all fifteen properties in one fixed order.
 */
package com.valvilio.geosdk.storage

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * [com.squareup.moshi.JsonAdapter] for [LocationModel].
 */
@Suppress(
    "ClassName",
    "REDUNDANT_PROJECTION",
    "RedundantExplicitType",
    "LocalVariableName",
    "RedundantVisibilityModifier"
)
public class LocationModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LocationModel>() {
    /**
     * selectName returns the position of a matched name in this list, and fromJson's when branches
     * use those positions, so reordering or inserting names requires renumbering the branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "latitude", "longitude", "altitude", "speed", "accuracy", "bearing", "provider",
        "timestamp", "source", "geoEventId", "eventType", "connectionParams", "userAction",
        "geofence", "uid")

    /**
     * One adapter serves latitude, longitude and altitude; the name passed is only the first
     * property it serves.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
        "latitude")

    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java, emptySet(),
        "speed")

    /**
     * Shared by provider, geoEventId and userAction, and passes a JSON null through as null
     * instead of failing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "provider")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
        "timestamp")

    /**
     * Non-null String adapter for source; when it yields null, fromJson throws.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "source")

    /**
     * javaObjectType requests boxed Integer so that eventType can hold null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "eventType")

    private val connectionParamsAdapter: JsonAdapter<ConnectionParams> =
        moshi.adapter(ConnectionParams::class.java, emptySet(), "connectionParams")

    private val nullableGeofenceModelAdapter: JsonAdapter<GeofenceModel?> =
        moshi.adapter(GeofenceModel::class.java, emptySet(), "geofence")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "uid")

    @Volatile
    private var constructorRef: Constructor<LocationModel>? = null

    override fun toString(): String = buildString(35) {
            append("GeneratedJsonAdapter(").append("LocationModel").append(')') }

    override fun fromJson(reader: JsonReader): LocationModel {
        var latitude_: Double? = null
        var longitude_: Double? = null
        var altitude_: Double? = null
        var speed_: Float? = null
        var accuracy_: Float? = null
        var bearing_: Float? = null
        var provider: String? = null
        var timestamp_: Long? = null
        var source_: String? = null
        var geoEventId: String? = null
        var eventType: Int? = null
        var connectionParams_: ConnectionParams? = null
        var userAction: String? = null
        var geofence: GeofenceModel? = null
        var uid_: Int? = null
        // All bits start set; bit 9 is cleared when geoEventId is read and bit 10 when eventType
        // is read, and a bit left set makes the defaults constructor use that parameter's default
        // value.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown names and their values are skipped, so extra JSON fields do not
                    // cause failure.
                    reader.skipValue()
                }
                // An explicit JSON null for a non-null property fails here with unexpectedNull,
                // while an absent property fails later with missingProperty.
                0 -> latitude_ = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "latitude", "latitude", reader)
                1 -> longitude_ = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "longitude", "longitude", reader)
                2 -> altitude_ = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "altitude", "altitude", reader)
                3 -> speed_ = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("speed",
                    "speed", reader)
                4 -> accuracy_ = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "accuracy", "accuracy", reader)
                5 -> bearing_ = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bearing",
                    "bearing", reader)
                // An absent provider stays null and has no mask bit, so it gets no default value.
                6 -> provider = nullableStringAdapter.fromJson(reader)
                7 -> timestamp_ = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "timestamp", "timestamp", reader)
                8 -> source_ = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("source",
                    "source", reader)
                9 -> {
                    geoEventId = nullableStringAdapter.fromJson(reader)
                    // 0x00000200 is 1 shl 9, the bit for parameter index 9, geoEventId.
                    mask0 = mask0 and 0x00000200.inv()
                }
                10 -> {
                    eventType = nullableIntAdapter.fromJson(reader)
                    // 0x00000400 is 1 shl 10, the bit for eventType.
                    mask0 = mask0 and 0x00000400.inv()
                }
                11 -> connectionParams_ = connectionParamsAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("connectionParams", "connectionParams", reader)
                12 -> userAction = nullableStringAdapter.fromJson(reader)
                13 -> geofence = nullableGeofenceModelAdapter.fromJson(reader)
                // uid is read here but applied only after the model exists.
                14 -> uid_ = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid", "uid",
                    reader)
            }
        }
        reader.endObject()

        @Suppress("UNCHECKED_CAST")
        val result: LocationModel = if (mask0 == 0xfffff9ff.toInt()) {
            LocationModel(
                latitude_ ?: throw Util.missingProperty("latitude", "latitude", reader),
                longitude_ ?: throw Util.missingProperty("longitude", "longitude", reader),
                altitude_ ?: throw Util.missingProperty("altitude", "altitude", reader),
                speed_ ?: throw Util.missingProperty("speed", "speed", reader),
                accuracy_ ?: throw Util.missingProperty("accuracy", "accuracy", reader),
                bearing_ ?: throw Util.missingProperty("bearing", "bearing", reader),
                provider,
                timestamp_ ?: throw Util.missingProperty("timestamp", "timestamp", reader),
                source_ ?: throw Util.missingProperty("source", "source", reader),
                geoEventId,
                eventType,
                connectionParams_ ?: throw Util.missingProperty("connectionParams",
                    "connectionParams", reader),
                userAction,
                geofence
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            var localConstructor: Constructor<LocationModel>? = constructorRef
            if (localConstructor == null) {
                // The types must match the defaults constructor exactly: the fourteen parameters
                // in order, then the Int mask and the DEFAULT_CONSTRUCTOR_MARKER type.
                localConstructor =
                    LocationModel::class.java.getDeclaredConstructor(
                        Double::class.javaPrimitiveType,
                        Double::class.javaPrimitiveType, 
                        Double::class.javaPrimitiveType, 
                        Float::class.javaPrimitiveType,
                        Float::class.javaPrimitiveType, 
                        Float::class.javaPrimitiveType,
                        String::class.java, 
                        Long::class.javaPrimitiveType,
                        String::class.java, 
                        String::class.java, 
                        Int::class.javaObjectType,
                        ConnectionParams::class.java, 
                        String::class.java, 
                        GeofenceModel::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    )
                constructorRef = localConstructor
            }
            // Arguments are evaluated before the call, so a missing required property throws
            // before construction, and a null passed for an absent geoEventId or eventType is
            // replaced by its default because the matching mask bit is still set.
            localConstructor.newInstance(
                latitude_ ?: throw Util.missingProperty("latitude", "latitude", reader),
                longitude_ ?: throw Util.missingProperty("longitude", "longitude", reader),
                altitude_ ?: throw Util.missingProperty("altitude", "altitude", reader),
                speed_ ?: throw Util.missingProperty("speed", "speed", reader),
                accuracy_ ?: throw Util.missingProperty("accuracy", "accuracy", reader),
                bearing_ ?: throw Util.missingProperty("bearing", "bearing", reader),
                provider,
                timestamp_ ?: throw Util.missingProperty("timestamp", "timestamp", reader),
                source_ ?: throw Util.missingProperty("source", "source", reader),
                geoEventId,
                eventType,
                connectionParams_ ?: throw Util.missingProperty("connectionParams",
                    "connectionParams", reader),
                userAction,
                geofence,
                mask0,
                null
            )
        }
        // When uid is absent from the JSON, the value set during construction is kept.
        result.uid = uid_ ?: result.uid

        return result
    }

    /**
     * A null value throws, and the message points callers to nullSafe() for nullable values.
     */
    override fun toJson(writer: JsonWriter, value_: LocationModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Whether null-valued properties such as provider or geofence appear in the output depends
        // on the writer's serializeNulls setting.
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
        writer.name("bearing")
        floatAdapter.toJson(writer, value_.bearing)
        writer.name("provider")
        nullableStringAdapter.toJson(writer, value_.provider)
        writer.name("timestamp")
        longAdapter.toJson(writer, value_.timestamp)
        writer.name("source")
        stringAdapter.toJson(writer, value_.source)
        writer.name("geoEventId")
        nullableStringAdapter.toJson(writer, value_.geoEventId)
        writer.name("eventType")
        nullableIntAdapter.toJson(writer, value_.eventType)
        writer.name("connectionParams")
        connectionParamsAdapter.toJson(writer, value_.connectionParams)
        writer.name("userAction")
        nullableStringAdapter.toJson(writer, value_.userAction)
        writer.name("geofence")
        nullableGeofenceModelAdapter.toJson(writer, value_.geofence)
        writer.name("uid")
        // uid is written, so a model read back from this JSON gets the same uid through the
        // assignment in fromJson.
        intAdapter.toJson(writer, value_.uid)

        writer.endObject()
    }
}
