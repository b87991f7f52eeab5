/*
 * Gson adapter that reads and writes Date fields as strings in the yyyy/MM/dd HH:mm pattern, with
 * parsing and formatting handed to DateUtils.
 */
package tv.tok.visselkobe.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import tv.tok.visselkobe.utils.DateUtils
import java.lang.reflect.Type
import java.util.Date

class DateTimeAdapter : JsonSerializer<Date>, JsonDeserializer<Date> {
    companion object {
        private const val DATE_FORMAT = "yyyy/MM/dd HH:mm"
    }

    override fun deserialize(
        json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?
    ): Date? {
        // Objects, arrays and JSON null are not primitives, so they deserialize to null instead of
        // reaching the parser.
        return if (json?.isJsonPrimitive == true) {
            json.asString?.let { DateUtils.parseDate(it, DATE_FORMAT) }
        } else null
    }

    override fun serialize(
        src: Date?, typeOfSrc: Type?, context: JsonSerializationContext?
    ): JsonElement {
        val dateStr = src?.let {
            DateUtils.formatDate(it, DATE_FORMAT)
        }
        // A null Date, or a null result from formatDate, is written as JSON null instead of a
        // string.
        return if (dateStr != null) {
            JsonPrimitive(dateStr)
        } else {
            JsonNull.INSTANCE
        }
    }
}
