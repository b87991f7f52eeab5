/*
 * Converts ApiClient.HttpErrorResponse to and from a JSON object with the keys "status", "message"
 * and "data". Reading matches each key by index against the options list and collects the values
 * in locals, then builds the response once the object closes. Only "status" is required. "message"
 * and "data" may be null or absent, and "data" is parsed by a nested DataErrorResponse adapter.
 * Writing emits all three keys in a fixed order.
 */
package com.valvilio.geosdk.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ApiClient_HttpErrorResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<ApiClient.HttpErrorResponse>() {
    /**
     * The positions 0, 1 and 2 correspond to the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("status", "message", "data")

    private val stringAdapter = moshi.adapter<String>(
        String::class.java,
        emptySet(), "status"
    )

    private val nullableStringAdapter =
        moshi.adapter<String?>(
            String::class.java, emptySet(), "message"
        )

    private val nullableDataErrorResponseAdapter =
        moshi.adapter<ApiClient.DataErrorResponse?>(
            ApiClient.DataErrorResponse::class.java,
            emptySet(), "data"
        )

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "ApiClient.HttpErrorResponse" + ")"
    }

    override fun fromJson(reader: JsonReader): ApiClient.HttpErrorResponse {
        var status: String? = null
        var message: String? = null
        var data: ApiClient.DataErrorResponse? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    status = stringAdapter.fromJson(reader)
                    // An explicit null "status" fails here, while a missing "status" is reported
                    // after the loop.
                    if (status == null) {
                        throw Util.unexpectedNull(
                            "status", "status",
                            reader
                        )
                    }
                }
                1 -> message = nullableStringAdapter.fromJson(reader)
                // The nullable adapter lets "data": null through, leaving data null.
                2 -> data = nullableDataErrorResponseAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"message":"x"} ends the loop with status still null, so missingProperty is
        // thrown.
        return ApiClient.HttpErrorResponse(
            status
                ?: throw Util.missingProperty("status", "status", reader),
            message, data
        )
    }

    override fun toJson(writer: JsonWriter, value: ApiClient.HttpErrorResponse?) {
        // A null value is rejected instead of being written as JSON null; wrap the adapter with
        // nullSafe to allow it.
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("status")
        stringAdapter.toJson(writer, value.status)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value.message)
        writer.name("data")
        nullableDataErrorResponseAdapter.toJson(writer, value.data)
        writer.endObject()
    }
}
