/*
 * Converts GetAppLanguageMapResponse to and from JSON through Moshi. Both map fields share one map
 * adapter, and version uses a string adapter. Reading walks the object key by key and matches each
 * name by its index in a fixed option list. Missing keys leave their fields null, and unknown keys
 * are skipped. Writing a non-null value emits all three names in the same order.
 */
package tv.tok.visselkobe.core.datasource.responses

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class GetAppLanguageMapResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<GetAppLanguageMapResponse>() {
  /**
   * The indices 0, 1 and 2 here are the branch numbers used in fromJson, so reordering these names
   * would swap which field each value lands in.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("en", "thai", "version")

  private val stringMapAdapter: JsonAdapter<Map<String, String>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      String::class.java), emptySet(), "en")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "version")

  override fun fromJson(reader: JsonReader): GetAppLanguageMapResponse {
    var en: Map<String, String>? = null
    var thai: Map<String, String>? = null
    var version: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives -1 for any name outside options, and a repeated key simply overwrites the
      // earlier value.
      when (reader.selectName(options)) {
        0 -> en = stringMapAdapter.fromJson(reader)
        1 -> thai = stringMapAdapter.fromJson(reader)
        2 -> version = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return GetAppLanguageMapResponse(
        en = en,
        thai = thai,
        version = version,
    )
  }

  override fun toJson(writer: JsonWriter, value_: GetAppLanguageMapResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("en")
    stringMapAdapter.toJson(writer, value_.en)
    writer.name("thai")
    stringMapAdapter.toJson(writer, value_.thai)
    writer.name("version")
    stringAdapter.toJson(writer, value_.version)
    writer.endObject()
  }

  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("GetAppLanguageMapResponse").append(')')
    }
}
