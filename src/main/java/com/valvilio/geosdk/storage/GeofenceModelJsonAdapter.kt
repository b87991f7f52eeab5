/*
 * Converts GeofenceModel objects to and from JSON objects with Moshi, using typed delegate
 * adapters built once from the supplied Moshi instance. fromJson matches each key against the
 * options table and records in a bitmask which optional constructor arguments were read. It then
 * calls the constructor directly, or, when some were absent, a reflective default-arguments
 * constructor that is looked up once and cached. transitionAction and uid are not constructor
 * arguments, so they are set on the new object afterwards. toJson writes every key in a fixed
 * order and rejects a null model.
 */
package com.valvilio.geosdk.storage

import com.valvilio.geosdk.data.TransitionAction
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GeofenceModelJsonAdapter(moshi: Moshi) : JsonAdapter<GeofenceModel>() {

    /**
     * selectName returns the position of the matched key in this list, so the branches 0 to 9 in
     * fromJson depend on this order; a key not in the list yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "latitude",
        "longitude",
        "name",
        "radius",
        "dwellTime",
        "externalId",
        "transitionType",
        "id",
        "transitionAction",
        "uid"
    )

    /**
     * Shared by latitude and longitude.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(
        Double::class.javaPrimitiveType,
        emptySet(),
        "latitude"
    )

    /**
     * Shared by name and externalId.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "name"
    )

    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(
        Float::class.javaPrimitiveType,
        emptySet(),
        "radius"
    )

    /**
     * Shared by dwellTime, id and uid.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType,
        emptySet(),
        "dwellTime"
    )

    private val intArrayAdapter: JsonAdapter<IntArray> = moshi.adapter(
        IntArray::class.java,
        emptySet(),
        "transitionType"
    )

    /**
     * Accepts a JSON null for the whole list and for its elements. The other adapters' null
     * results are turned into errors in fromJson.
     */
    private val nullableListOfNullableTransitionActionAdapter:
        JsonAdapter<List<TransitionAction?>?> =
        moshi.adapter<List<TransitionAction?>?>(
            Types.newParameterizedType(
                List::class.java,
                TransitionAction::class.java
            ),
            emptySet(),
            "transitionAction"
        )

    @Volatile
    private var constructorRef: Constructor<GeofenceModel>? = null

    override fun toString(): String {
        return buildString(35) {
            append("GeneratedJsonAdapter(")
            append("GeofenceModel")
            append(')')
        }
    }

    /**
     * A required key that is present with a JSON null throws through unexpectedNull inside the
     * loop. One that is absent throws through missingProperty only after the whole object has been
     * read.
     */
    override fun fromJson(reader: JsonReader): GeofenceModel {
        var latitude: Double? = null
        var longitude: Double? = null
        var name: String? = null
        var radius: Float? = null
        var dwellTime: Int? = null
        var externalId: String? = null
        var transitionType: IntArray? = null
        var id: Int? = null
        var transitionAction: List<TransitionAction?>? = null
        var uid: Int? = null
        // Every bit starts set, which means use the default. Reading externalId clears 0x20 and
        // reading transitionType clears 0x40, matching their argument positions 5 and 6.
        var mask0 = -1
        // Tells an absent transitionAction apart from an explicit null, since both leave the local
        // variable null.
        var transitionAction_set = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->
                    latitude = doubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "latitude",
                            "latitude",
                            reader
                        )
                1 ->
                    longitude = doubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "longitude",
                            "longitude",
                            reader
                        )
                2 -> name = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "name",
                        "name", reader
                    )
                3 -> radius = floatAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "radius",
                        "radius", reader
                    )
                4 ->
                    dwellTime = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "dwellTime",
                            "dwellTime",
                            reader
                        )
                5 -> {
                    externalId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "externalId",
                            "externalId",
                            reader
                        )
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    transitionType = intArrayAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "transitionType",
                            "transitionType",
                            reader
                        )
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> id = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "id",
                        "id", reader
                    )
                8 -> {
                    transitionAction = nullableListOfNullableTransitionActionAdapter
                        .fromJson(reader)
                    transitionAction_set = true
                }
                9 -> uid = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "uid",
                        "uid", reader
                    )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName drops the unknown key and skipValue drops its whole value,
                    // including nested content, so the next pass starts at a name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        val localConstructor: Constructor<GeofenceModel>
        // -97 is -1 with 0x20 and 0x40 cleared (0xFFFFFF9F), so both optional values were read.
        // The casts below cannot fail, because a bit is cleared only after a non-null value was
        // stored. If only externalId was read, mask0 is -33 and the reflective path runs instead.
        if (mask0 == -97) {
            // externalId and transitionType were both read, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return GeofenceModel(
                latitude = latitude ?: throw Util.missingProperty(
                    "latitude",
                    "latitude", reader
                ),
                longitude = longitude ?: throw Util.missingProperty(
                    "longitude",
                    "longitude", reader
                ),
                name = name ?: throw Util.missingProperty(
                    "name",
                    "name", reader
                ),
                radius = radius ?: throw Util.missingProperty(
                    "radius",
                    "radius", reader
                ),
                dwellTime = dwellTime ?: throw Util.missingProperty(
                    "dwellTime",
                    "dwellTime", reader
                ),
                externalId = externalId as String,
                transitionType = transitionType as IntArray,
                id = id ?: throw Util.missingProperty(
                    "id",
                    "id", reader
                )
            ).apply {
                // An explicit JSON null is applied, while an absent key keeps the value the
                // constructor gave the object.
                this.transitionAction = if (transitionAction_set) transitionAction else this.transitionAction
                // A present uid is never null here, because the loop rejects null, so absence is
                // the only case that keeps the existing value.
                this.uid = uid ?: this.uid
            }
        } else {
            // The parameter types list the declared arguments, then a Map argument, then id, the
            // mask and the marker. The Map is passed null and its bit 0x80 stays set in mask0, so
            // the constructor uses its default. The lookup result is stored for later calls.
            @Suppress("UNCHECKED_CAST")
            localConstructor = constructorRef ?: GeofenceModel::class.java.getDeclaredConstructor(
                Double::class.javaPrimitiveType,
                Double::class.javaPrimitiveType,
                String::class.java,
                Float::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                String::class.java,
                IntArray::class.java,
                Map::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
        }
        // externalId or transitionType may be null here; the bit still set for it makes the
        // constructor substitute its own default.
        return localConstructor.newInstance(
            latitude ?: throw Util.missingProperty(
                "latitude",
                "latitude", reader
            ),
            longitude ?: throw Util.missingProperty(
                "longitude",
                "longitude", reader
            ),
            name ?: throw Util.missingProperty(
                "name",
                "name", reader
            ),
            radius ?: throw Util.missingProperty(
                "radius",
                "radius", reader
            ),
            dwellTime ?: throw Util.missingProperty(
                "dwellTime",
                "dwellTime", reader
            ),
            externalId,
            transitionType,
            null,
            id ?: throw Util.missingProperty(
                "id",
                "id", reader
            ),
            mask0,
            null
        ).apply {
            // Repeats the direct path's step, so both paths treat transitionAction and uid alike.
            this.transitionAction = if (transitionAction_set) transitionAction else this.transitionAction
            this.uid = uid ?: this.uid
        }
    }

    /**
     * Always writes all ten keys, including transitionAction when it is null. A null model throws,
     * so callers that need null support must wrap the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: GeofenceModel?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }

        writer.beginObject()
        writer.name("latitude")
        doubleAdapter.toJson(writer, value_.latitude)
        writer.name("longitude")
        doubleAdapter.toJson(writer, value_.longitude)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("radius")
        floatAdapter.toJson(writer, value_.radius)
        writer.name("dwellTime")
        intAdapter.toJson(writer, value_.dwellTime)
        writer.name("externalId")
        stringAdapter.toJson(writer, value_.externalId)
        writer.name("transitionType")
        intArrayAdapter.toJson(writer, value_.transitionType)
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("transitionAction")
        nullableListOfNullableTransitionActionAdapter.toJson(
            writer,
            value_.transitionAction
        )
        writer.name("uid")
        intAdapter.toJson(writer, value_.uid)
        writer.endObject()
    }
}
