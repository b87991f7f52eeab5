/*
 * Reads and writes TransitionAction JSON, sending each of its three fields to its own delegate
 * adapter taken from the given Moshi instance. Reading matches names against a fixed options table
 * and tracks in a bit mask whether the defaulted transitionType was supplied. If it was, the
 * primary constructor is used. If not, the Kotlin defaults constructor is found by reflection,
 * cached, and given the mask. Writing always emits all three fields in the same order and rejects
 * a null value.
 */
package com.valvilio.geosdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class TransitionActionJsonAdapter(moshi: Moshi) : JsonAdapter<TransitionAction>() {

    /**
     * Positions in this list are the indexes selectName returns, so reordering names requires
     * changing the matching when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("transitionType",
            "actionDetail",
            "action")

    private val intArrayAdapter: JsonAdapter<IntArray> = moshi.adapter(IntArray::class.java,
            emptySet(),
            "transitionType")

    /**
     * The JsonString annotation on this field is read back by name through
     * getFieldJsonQualifierAnnotations, so Moshi picks a JsonString-qualified String adapter for
     * actionDetail; renaming the field breaks that lookup.
     */
    @field:JsonString
    private val nullableStringAtJsonStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java,
                    Types.getFieldJsonQualifierAnnotations(TransitionActionJsonAdapter::class.java,
                            "nullableStringAtJsonStringAdapter"),
            "actionDetail")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java,
            emptySet(),
            "action")

    /**
     * Resolved lazily on the first read that lacks transitionType; Volatile makes the cached
     * constructor visible to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<TransitionAction>? = null

    override fun fromJson(reader: JsonReader): TransitionAction {
        var transitionType: IntArray? = null
        var actionDetail: String? = null
        var action: String? = null
        // Starts with every bit set; bit 0 stands for transitionType, the only constructor
        // parameter with a default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for transitionType throws, while an absent key falls
                    // back to the default.
                    transitionType = intArrayAdapter.fromJson(reader) ?: throw Util.unexpectedNull("transitionType",
                            "transitionType",
                            reader)
                    // Clears bit 0 only, for example -1 becomes -2 (0xfffffffe).
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    actionDetail = nullableStringAtJsonStringAdapter.fromJson(reader)
                }
                2 -> {
                    action = nullableStringAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        // Equal only when transitionType was read, so the cast cannot fail and no defaults are
        // needed.
        if (mask0 == 0xfffffffe.toInt()) {
            return TransitionAction(
                    transitionType as IntArray,
                    actionDetail,
                    action
            )
        } else {
            // For input such as {"action":"x"}, the mask stays -1, so the null transitionType is
            // passed with bit 0 set and the constructor substitutes IntArray(3); the trailing null
            // fills the marker parameter.
            val localConstructor: Constructor<TransitionAction> =
                    constructorRef
                            ?: TransitionAction::class.java.getDeclaredConstructor(IntArray::class.java,
                                    String::class.java,
                                    String::class.java,
                                    Int::class.javaPrimitiveType,
                                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            return localConstructor.newInstance(
                    transitionType,
                    actionDetail,
                    action,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: TransitionAction?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("transitionType")
        intArrayAdapter.toJson(writer, value_.transitionType)
        writer.name("actionDetail")
        nullableStringAtJsonStringAdapter.toJson(writer, value_.actionDetail)
        writer.name("action")
        nullableStringAdapter.toJson(writer, value_.action)
        writer.endObject()
    }

    /**
     * The capacity 38 is the exact length of the result: 21 characters for the prefix, 16 for the
     * class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("TransitionAction").append(')') }
}
