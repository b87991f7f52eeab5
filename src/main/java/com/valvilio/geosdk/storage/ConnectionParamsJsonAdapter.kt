/*
 * Converts ConnectionParams to and from JSON with Moshi. fromJson matches keys through options and
 * records in a bit mask which defaulted constructor arguments were read. It then builds the object
 * either directly or through Kotlin's synthetic defaults constructor, and sets id afterwards
 * because id is a body property. toJson writes all six fields in a fixed order, and the reflective
 * constructor is looked up once and cached.
 */
package com.valvilio.geosdk.storage

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ConnectionParamsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ConnectionParams>() {
  private val options: JsonReader.Options = JsonReader.Options.of("ipAddress",
      "platform", "mcn", "mNetworkType", "advertisingId", "id")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "ipAddress")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "platform")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "mNetworkType")

  /**
   * Cached synthetic defaults constructor; volatile so other threads see it once set, and a race
   * only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<ConnectionParams>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("ConnectionParams").append(')')
  }

  override fun fromJson(reader: JsonReader): ConnectionParams {
    // Placeholder value; the defaults constructor ignores it while bit 3 stays set.
    var mNetworkType: Int = 0
    var id: Int? = null
    // A set bit n means constructor parameter n was not read, so Kotlin should use its default;
    // only bits 0, 1 and 3 are ever cleared, since only ipAddress, platform and mNetworkType have
    // defaults.
    var mask0 = -1
    reader.beginObject()
    var ipAddress: String? = null
    var platform: String? = null
    var mcn: String? = null
    var advertisingId: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          ipAddress = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          platform = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform",
              "platform", reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        // mcn and advertisingId have no defaults, so they need no mask bit and stay null when
        // absent.
        2 -> mcn = nullableStringAdapter.fromJson(reader)
        3 ->  {
          mNetworkType = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mNetworkType",
              "mNetworkType", reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> advertisingId = nullableStringAdapter.fromJson(reader)
        5 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff4 means bits 0, 1 and 3 are all clear. Example: JSON with only platform and
    // mNetworkType leaves the mask at 0xfffffff5, so the else branch runs and ipAddress comes from
    // GeoSDKUtil.getIpAddress().
    val result = if (mask0 == 0xfffffff4.toInt()) {
      if (platform == null) {
        throw NullPointerException("null cannot be cast to non-null type kotlin.String")
      }
      ConnectionParams(
          ipAddress = ipAddress,
          platform = platform,
          mcn = mcn,
          mNetworkType = mNetworkType,
          advertisingId = advertisingId
      )
    } else {
      val localConstructor = constructorRef ?:
          ConnectionParams::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            constructorRef = it
          }
      // The trailing null fills the DefaultConstructorMarker slot.
      localConstructor.newInstance(
          ipAddress,
          platform,
          mcn,
          mNetworkType,
          advertisingId,
          mask0,
          null
      )
    }.apply {
      // Without an id key, the value from the class initializer, 0, is kept.
      this.id = id ?: this.id
    }
    return result
  }

  override fun toJson(writer: JsonWriter, value_: ConnectionParams?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ipAddress")
    nullableStringAdapter.toJson(writer, value_.ipAddress)
    writer.name("platform")
    stringAdapter.toJson(writer, value_.platform)
    writer.name("mcn")
    nullableStringAdapter.toJson(writer, value_.mcn)
    writer.name("mNetworkType")
    intAdapter.toJson(writer, value_.mNetworkType)
    writer.name("advertisingId")
    nullableStringAdapter.toJson(writer, value_.advertisingId)
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.endObject()
  }
}
