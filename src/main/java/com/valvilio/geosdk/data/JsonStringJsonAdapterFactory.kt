package com.valvilio.geosdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

internal class JsonStringJsonAdapterFactory : JsonAdapter.Factory {
    override fun create(
        type: Type,
        annotations: Set<Annotation>,
        moshi: Moshi
    ): JsonAdapter<*>? {
        // Only String values annotated with JsonString use this adapter; any other type returns
        // null so Moshi tries the next factory.
        if (type != String::class.java) return null
        Types.nextAnnotations(annotations, JsonString::class.java) ?: return null

        // Null values are handled by the nullSafe() wrapper, not by the adapter itself.
        return JsonStringJsonAdapter().nullSafe()
    }

    /**
     * Writes and reads the String as JSON exactly as it is. This implementation assumes the JSON
     * string received is valid JSON
     */
    private class JsonStringJsonAdapter : JsonAdapter<String?>() {
        override fun fromJson(reader: JsonReader): String {
            // Reads the raw JSON of the next value, such as an object or array, as text instead of
            // decoding it as a JSON string.
            reader.nextSource().use { source -> return source.readUtf8() }
        }

        override fun toJson(writer: JsonWriter, value: String?) {
            // The value is written unquoted straight into the output, so it must already be valid
            // JSON. Null never reaches here because of nullSafe().
            writer.valueSink().use { sink -> sink.writeUtf8(checkNotNull(value)) }
        }
    }
}
