package one.auth.internal

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import java.util.NoSuchElementException

/**
 * A single shared holder, but each thread lazily gets its own formatter from it.
 */
internal val dateFormatHolder = DateFormatHolder()

/**
 * Attempt to decode [JsonObject] as [T], while ignoring [NoSuchElementException]
 * and [NullPointerException]
 */
internal inline fun <T> JsonObject.decodeOrNull(
    block: JsonObject.() -> T
): T? {
    return try {
        block()
    } catch (ex: Exception) {
        // Missing keys and absent or null values show up as these two exceptions and become null.
        // Any other failure is rethrown unchanged.
        when (ex) {
            is NoSuchElementException,
            is NullPointerException -> {
                null
            }
            else -> throw ex
        }
    }
}

/**
 * Decodes [JsonElement] into [T] object
 */
internal fun <T : Any?> DeserializationStrategy<out T>.decodeFromJson(
    element: JsonElement
): T {
    // Both decoders use JsonKeys.ignoreUnknownKeys, so decoding from an element and from a string follows one
    // configuration.
    return JsonKeys.ignoreUnknownKeys.decodeFromJsonElement(
        deserializer = this,
        element = element
    )
}

/**
 * Deserializes the parsed [string] [JsonElement] value from this JSON string
 * using the given [deserializer].
 */
internal fun <T : Any?> DeserializationStrategy<T>.decodeFromString(
    string: String
): T {
    return JsonKeys.ignoreUnknownKeys.decodeFromString(
        deserializer = this,
        string = string
    )
}
