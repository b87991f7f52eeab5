/*
 * Converts string lists, and maps from integer keys to lists, to JSON text and back, using a plain
 * Moshi instance created for each converter.
 */
package com.valvilio.geosdk.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class TransitionListConverter {

    val moshi = Moshi.Builder().build()
    val type = Types.newParameterizedType(List::class.java, String::class.java)
    val adapter = moshi.adapter<List<String>>(type)
    val mapJsonAdapter = moshi.adapter<Map<Int, List<String>>>(
        Types.newParameterizedType(
            Map::class.java,
            Int::class.javaObjectType,
            List::class.java
        )
    )

    fun fromList(value: List<String>): String {
        return adapter.toJson(value)
    }

    fun fromMapToString(value: Map<Int, List<String>>?): String? {
        return mapJsonAdapter.toJson(value)
    }

    fun toList(value: String): List<String> {
        // If fromJson returns null, for example for the text null, this cast throws; malformed
        // JSON throws from Moshi.
        return adapter.fromJson(value) as ArrayList<String>
    }

    fun toMapFromString(value: String?): Map<Int, List<String>>? {
        return mapJsonAdapter.fromJson(value)
    }

}
