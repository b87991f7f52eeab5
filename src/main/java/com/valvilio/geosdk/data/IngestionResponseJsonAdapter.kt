/*
 * Maps a JSON object with an "ids" string array to IngestionResponse and back, using a
 * List<String> adapter from the supplied Moshi instance. Reading tolerates extra keys but requires
 * "ids" to be present and non-null. Writing emits only "ids".
 */
package com.valvilio.geosdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class IngestionResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<IngestionResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("ids")

    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java,
                String::class.java), emptySet(), "ids")

    override fun toString(): String = buildString(39) {
            append("GeneratedJsonAdapter(").append("IngestionResponse").append(')') }

    override fun fromJson(reader: JsonReader): IngestionResponse {
        var ids: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An empty array yields an empty list and is accepted; only a JSON null value for
                // ids fails here.
                0 -> ids = listOfStringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("ids", "ids", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return IngestionResponse(
            ids = ids ?: throw Util.missingProperty("ids", "ids", reader)
        )
    }

    /**
     * Callers must pass a non-null value. Wrapping this adapter with nullSafe() writes JSON null
     * instead of reaching this check.
     */
    override fun toJson(writer: JsonWriter, value_: IngestionResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ids")
        listOfStringAdapter.toJson(writer, value_.ids)
        writer.endObject()
    }
}
