/*
 * Converts Event to and from JSON with Moshi. Reading matches each key against a fixed option list
 * and parses the value with a shared String or Payload adapter. It also tracks in a bit mask
 * whether the defaulted prod field appeared, which decides which constructor builds the result.
 * Writing always emits all three fields in a fixed order.
 */
package com.valvilio.geosdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class EventJsonAdapter(moshi: Moshi) : JsonAdapter<Event>() {
  /**
   * The index of each name here is the selectName result handled in fromJson: 0 is id, 1 is prod
   * and 2 is payload.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "prod", "payload")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "id")
  private val payloadAdapter: JsonAdapter<Payload> = moshi.adapter<Payload>(Payload::class.java,
      emptySet(), "payload")

  /**
   * Filled on the first read that lacks prod and reused afterwards; volatile so other threads see
   * the stored reference.
   */
  @Volatile
  private var constructorRef: Constructor<Event>? = null

  override fun toString(): String = buildString(27) {
      append("GeneratedJsonAdapter(").append("Event").append(')')
      }
  override fun fromJson(reader: JsonReader): Event {
    // All bits are set at first; the bit with value 2 stands for prod, and clearing it gives -3.
    var mask = -1
    var prod: String? = null
    reader.beginObject()
    var id: String? = null
    var payload: Payload? = null

    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // id
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        // prod
        1 -> {
          prod = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("prod", "prod", reader)
            // Clear the bit of the defaulted "prod" parameter
            mask = mask and -3
        }
        // payload
        2 -> payload = payloadAdapter.fromJson(reader) ?: throw Util.unexpectedNull("payload",
            "payload", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A mask of -3 means prod was read, so the plain constructor works and no defaults are needed.
    if (mask == -3) {
      return Event(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          prod = prod as String,
          payload = payload ?: throw Util.missingProperty("payload", "payload", reader)
      )
    } else {
      // Otherwise prod was absent, so Kotlin's default-argument constructor receives the mask and
      // fills prod with "sdk_geo"; for example, {"id":"a","payload":{}} leaves the mask at -1.
      val localConstructor: Constructor<Event> = this.constructorRef ?: Event::class.java.getDeclaredConstructor(String::class.java, String::class.java, Payload::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          prod,
          payload ?: throw Util.missingProperty("payload", "payload", reader),
          mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: Event?) {
    if (value == null) {
      // Null values are rejected here; callers that need null output must wrap the adapter with
      // nullSafe.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("prod")
    stringAdapter.toJson(writer, value.prod)
    writer.name("payload")
    payloadAdapter.toJson(writer, value.payload)
    writer.endObject()
  }
}
