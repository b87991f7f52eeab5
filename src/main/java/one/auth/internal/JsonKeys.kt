/*
 * Shared Json configuration that skips unknown keys and accepts lenient input.
 */
package one.auth.internal

import kotlinx.serialization.json.Json

object JsonKeys {
    val ignoreUnknownKeys: Json =
        kotlinx.serialization.json.Json {
            ignoreUnknownKeys = true
            isLenient = true
        }
}
