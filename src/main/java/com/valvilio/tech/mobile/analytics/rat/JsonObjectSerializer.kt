package com.valvilio.tech.mobile.analytics.rat

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import org.json.JSONObject

/**
 * Serializes a [JSONObject] by parsing its JSON text, so that Gson writes the object's
 * contents as JSON instead of the internal fields of the [JSONObject] class.
 */
internal class JsonObjectSerializer : JsonSerializer<JSONObject> {
    override fun serialize(
        src: JSONObject?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        // A null src becomes the text "null", which parses to JsonNull. Nested JSONObject and
        // JSONArray values become Gson trees through the text.
        return JsonParser.parseString(src.toString())
    }
}
