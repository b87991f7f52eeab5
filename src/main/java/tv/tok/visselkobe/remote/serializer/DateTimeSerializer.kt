/*
 * A Gson adapter that converts Date to and from JSON text in the "yyyy/MM/dd HH:mm:ss" pattern
 * through DateUtils.
 */
package tv.tok.visselkobe.remote.serializer

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.util.Date
import tv.tok.visselkobe.utils.DateUtils

class DateTimeSerializer : JsonSerializer<Date>, JsonDeserializer<Date> {
    override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
    ): Date? {
        // Null, JsonNull, object and array elements yield null without any parse attempt. A
        // primitive is read as a string, so a number is parsed as its text.
        return when {
            json == null -> null
            !json.isJsonPrimitive -> null
            else -> DateUtils.parseDate(json.asString, "yyyy/MM/dd HH:mm:ss")
        }
    }

    override fun serialize(
            src: Date?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?
    ): JsonElement {
        // A null date becomes JsonNull, and any other date is wrapped as a string primitive.
        return src?.let { DateUtils.formatDate(it, "yyyy/MM/dd HH:mm:ss") }?.let {
            JsonPrimitive(it)
        } ?: JsonNull.INSTANCE
    }
}
