/*
 * Parses JSON into the given class with Gson, returning null instead of throwing.
 */
package tv.tok.visselkobe.utils

import com.google.gson.Gson

fun <T> fromJson(json: String, type: Class<T>, gson: Gson): T? {
    return try {
        gson.fromJson(json, type)
    }catch (e: Exception) {
        null
    }
}
