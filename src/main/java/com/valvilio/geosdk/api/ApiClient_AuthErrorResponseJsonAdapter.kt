/*
 * Converts ApiClient.AuthErrorResponse to and from a JSON object with the keys "data" and
 * "message". Reading walks the object's keys, matches each against the options list by index, and
 * collects the values in locals. Once the object closes, it builds the response; "data" is
 * required and "message" may be null. Writing always emits both keys in a fixed order.
 */
package com.valvilio.geosdk.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ApiClient_AuthErrorResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<ApiClient.AuthErrorResponse>() {
    /**
     * The index of each name here is the branch number that selectName returns in fromJson, so 0
     * means "data" and 1 means "message".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "message")

    private val dataErrorResponseAdapter =
        moshi.adapter<ApiClient.DataErrorResponse>(
            ApiClient.DataErrorResponse::class.java,
            emptySet(), "data"
        )

    private val nullableStringAdapter =
        moshi.adapter<String?>(
            String::class.java, emptySet(), "message"
        )

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "ApiClient.AuthErrorResponse" + ")"
    }

    override fun fromJson(reader: JsonReader): ApiClient.AuthErrorResponse {
        var dataError: ApiClient.DataErrorResponse? = null
        var message: String? = null


        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    dataError = dataErrorResponseAdapter.fromJson(reader)
                    // An explicit JSON null for "data" fails here at once, unlike an absent key,
                    // which is caught after the loop.
                    if (dataError == null) {
                        throw Util.unexpectedNull(
                            "data_", "data",
                            reader
                        )
                    }
                }
                // "message" may be null or absent, and in either case it stays null.
                1 -> message = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // dataError can only still be null here if the "data" key never appeared, so that raises
        // missingProperty.
        return ApiClient.AuthErrorResponse(
            dataError
                ?: throw Util.missingProperty("data_", "data", reader),
            message
        )
    }

    override fun toJson(writer: JsonWriter, value: ApiClient.AuthErrorResponse?) {
        // A null value is rejected instead of being written as JSON null; callers must use the
        // nullSafe wrapper for that.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        dataErrorResponseAdapter.toJson(writer, value.data)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value.message)
        writer.endObject()
    }
}
