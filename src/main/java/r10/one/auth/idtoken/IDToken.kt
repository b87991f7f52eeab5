package r10.one.auth.idtoken

import one.auth.internal.Base64Url

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import one.auth.internal.JsonKeys

/**
 * Hands off some necessary conversions to make an ID Token's raw/encoded content more usable.
 *
 * The token's signature is not verified here.
 */
@Serializable
class IDToken(val raw: String) : Parcelable {
  /**
   * Parsing is lazy, so a malformed token fails on the first payload() call, not at construction.
   * Every segment is decoded before the count check, so a bad segment throws first.
   */
  private val parts by lazy {
    raw
        .split('.')
        .map { Base64Url.decode(it) }
        .also { require(it.size == 3) { "Token is either nested, encrypted or both" } }
  }

  /**
   * Only the header and claims are parsed; the signature bytes are never read as JSON.
   */
  private val payloads by lazy {
    parts
        .take(2)
        .map {
          val element = JsonKeys.ignoreUnknownKeys.parseToJsonElement(it.decodeToString())
          require(element is JsonObject) { "Not a JSON object" }
          // Numbers and booleans come back as their text, so "exp": 5 becomes "5".
          element.toPlainValue() as Map<String, *>
        }
  }

  val payload: Map<String, *> get() = payloads[1]

  /**
   * Throws if the element itself is [JsonNull]; nulls inside arrays and objects are dropped.
   *
   * If this function returns, the result contains no [JsonNull]s.
   */
  private fun JsonElement.toPlainValue(): Any? =
      when (this) {
        is JsonNull -> throw IllegalArgumentException("The token contains null values")
        is JsonPrimitive -> content
        is JsonArray -> filter { it != JsonNull }.map { it.toPlainValue() }
        is JsonObject -> filter { (_, v) -> v != JsonNull }.mapValues { (_, v) -> v.toPlainValue() }
      }

  override fun describeContents() = 0

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is IDToken) return false

    if (raw != other.raw) return false

    return true
  }

  override fun hashCode() = raw.hashCode()

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(this.raw)
  }

  override fun toString() = raw

  class ParcelCreator : Parcelable.Creator<IDToken> {
    /**
     * writeToParcel always writes the non-null raw string.
     */
    override fun createFromParcel(parcel: Parcel) = IDToken(parcel.readString()!!)

    override fun newArray(size: Int) = arrayOfNulls<IDToken>(size)
  }

  companion object {
    @JvmField val CREATOR = ParcelCreator()
  }
}
