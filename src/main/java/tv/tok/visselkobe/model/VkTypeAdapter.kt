/*
 * Gson adapter, attached to VkType by its JsonAdapter annotation, that converts VkType to and from
 * its text string.
 */
package tv.tok.visselkobe.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class VkTypeAdapter : JsonSerializer<VkType>, JsonDeserializer<VkType> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): VkType? {
        // A missing or non-primitive element gives null, and ofText also gives null for unmatched
        // text such as "OTHER", so bad values become a null type.
        return if (json != null && json.isJsonPrimitive) {
            VkType.ofText(json.asString)
        } else {
            null
        }
    }

    override fun serialize(src: VkType?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        // A null enum is written as JSON null.
        return if (src != null) {
            JsonPrimitive(src.text)
        } else {
            JsonNull.INSTANCE
        }
    }
}
