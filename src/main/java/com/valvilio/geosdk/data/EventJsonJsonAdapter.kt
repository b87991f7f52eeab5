/*
 * Converts EventJson to and from a JSON object holding one events array, handing each element to
 * an Event list adapter obtained from Moshi. Reading requires events to be present and non-null,
 * and skips keys it does not recognise. Writing emits only the events field.
 */
package com.valvilio.geosdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class EventJsonJsonAdapter(moshi: Moshi) : JsonAdapter<EventJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("events")

  private val listOfEventAdapter: JsonAdapter<List<Event>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Event::class.java), emptySet(), "events")

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("EventJson").append(')')
      }

  /**
   * If events appears twice, the later value wins; a missing key fails only after the object is
   * closed.
   */
  override fun fromJson(reader: JsonReader): EventJson {
    var events: List<Event>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> events = listOfEventAdapter.fromJson(reader) ?: throw Util.unexpectedNull("events",
            "events", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName and then skipValue consume the unknown key together with its whole value,
          // including nested content.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return EventJson(
        events = events ?: throw Util.missingProperty("events", "events", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: EventJson?) {
    // Same null rule as the Event adapter: wrap with nullSafe to allow writing null.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("events")
    listOfEventAdapter.toJson(writer, value.events)
    writer.endObject()
  }
}
