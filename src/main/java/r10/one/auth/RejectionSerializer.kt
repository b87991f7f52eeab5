/*
 * Converts a Rejection to and from JSON. Decoding reads the raw JSON object by hand and accepts
 * only a "require" key. Each entry in its array must carry a "claims" array, which becomes a
 * Require holding a set of claim strings. Encoding writes the requires list through the class
 * descriptor.
 */
package r10.one.auth

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Reads a [Rejection] from a JSON body of the form
 * `{"require": [{"claims": [...]}, ...]}`
 */
object RejectionSerializer: KSerializer<Rejection> {

    override val descriptor: SerialDescriptor
        get() = buildClassSerialDescriptor("Rejection") {
            element("require", ListSerializer(Require.serializer()).descriptor)
        }

    override fun deserialize(decoder: Decoder): Rejection {
        // Reading the raw element needs decodeJsonElement, so formats other than JSON are refused.
        val jDecoder = decoder as? JsonDecoder ?: throw SerializationException(
          "This class can be loaded only by JSON"
        )

        val body  = jDecoder.decodeJsonElement() as JsonObject

        val requires = mutableListOf<Require>()
        val names = body.keys

        // An empty object is refused, and any key besides "require" throws, so a valid body holds
        // that key alone.
        if (names.isEmpty()) {
          throw SerializationException("Rejection body is empty")
        } else {
            names.forEach { name ->
                when(name) {
                    "require" -> {
                        val element = body[name]!!
                        // Each array entry must be an object, and an entry without "claims"
                        // throws. Example: {"require":[{"claims":["email","email"]}]} gives one
                        // Require with the set {"email"}, because toSet collapses duplicates.
                        for (req in element.jsonArray) {
                            val claims = req
                              .jsonObject
                              .get("claims")
                              ?.jsonArray
                              ?.map { it.jsonPrimitive.content }
                              ?.toSet()

                            claims?.let { p ->
                                val r = Require(p)
                                requires.add(r)
                            } ?: throw SerializationException(
                              "Element $name is not expected"
                            )
                        }
                    }
                    else -> throw SerializationException(
                      "Element $name is not expected"
                    )
                }
            }
        }

        // An empty "require" array yields a Rejection with an empty list.
        return Rejection(requires)
    }

    override fun serialize(encoder: Encoder, value: Rejection) {
        encoder.encodeStructure(descriptor) {
            // The list is written when the format asks for defaults or when requires is non-null.
            if (shouldEncodeElementDefault(descriptor, 0) || value.requires != null) {
                encodeNullableSerializableElement(descriptor, 0,
                    ListSerializer(Require.serializer()), value.requires)
            }
        }
    }
}
