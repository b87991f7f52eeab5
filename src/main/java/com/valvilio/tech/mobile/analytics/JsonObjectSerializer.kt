/*
 * Lets Gson write org.json JSONObject values by parsing their JSON text back into a JsonElement; a
 * null source becomes the text null, hence JsonNull.
 */
package com.valvilio.tech.mobile.analytics

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import org.json.JSONObject

internal class JsonObjectSerializer : JsonSerializer<JSONObject> {
    override fun serialize(
        src: JSONObject?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement = JsonParser.parseString(src.toString())
}
