package com.valvilio.geosdk.data

import com.squareup.moshi.Types

/**
 * Converts an IntArray to its string form and back.
 */
class IntArrayConverter {
    private val type = Types.newParameterizedType(
        IntArray::class.java, String::class.java
    )

    /**
     * Parse IntArray to String type
     */
    fun fromList(value: IntArray): String = value.contentToString()

    /**
     * Get type information
     */
    fun getType() = type

    /**
     * Parse String to IntArray
     */
    fun toList(value: String): IntArray =
        value.removeSurrounding("[", "]").split(",").filter { it.isNotBlank() }.map { it.trim().toInt() }.toIntArray()
}
