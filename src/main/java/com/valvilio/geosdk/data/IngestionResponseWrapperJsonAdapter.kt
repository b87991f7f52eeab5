/*
 * Reads and writes IngestionResponseWrapper as a JSON object with "status" and "data". "data" goes
 * to the IngestionResponse adapter from the same Moshi instance, so nested "ids" parsing follows
 * that adapter's rules. Both fields are gathered in a loop that accepts them in any order. The
 * wrapper is built only once the closing brace has been consumed.
 */
package com.valvilio.geosdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class IngestionResponseWrapperJsonAdapter(
    moshi: Moshi
) : JsonAdapter<IngestionResponseWrapper>() {
    private val options: JsonReader.Options = JsonReader.Options.of("status", "data")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "status")

    /**
     * Errors from this nested adapter, such as a missing "ids" key, propagate out of this
     * adapter's fromJson.
     */
    private val ingestionResponseAdapter: JsonAdapter<IngestionResponse> =
        moshi.adapter(IngestionResponse::class.java, emptySet(), "data")

    override fun toString(): String = buildString(46) {
            append("GeneratedJsonAdapter(").append("IngestionResponseWrapper").append(')') }

    override fun fromJson(reader: JsonReader): IngestionResponseWrapper {
        var status: String? = null
        var data: IngestionResponse? = null
        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> status = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("status", "status",
                  reader)
                1 -> data = ingestionResponseAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("data_", "data", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // After skipName drops the key, skipValue consumes the entire value, including
                    // nested objects or arrays, so the loop resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return IngestionResponseWrapper(
            status = status ?: throw Util.missingProperty("status", "status", reader),
            data = data ?: throw Util.missingProperty("data_", "data", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: IngestionResponseWrapper?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("data")
        ingestionResponseAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
