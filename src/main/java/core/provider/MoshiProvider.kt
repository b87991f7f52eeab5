package core.provider

import com.squareup.moshi.Moshi

/**
 * Provides a factory for [Moshi] instances.
 */
class MoshiProvider {
    /**
     * Creates a [Moshi] instance configured with default built-in adapters.
     *
     * @return A [Moshi] instance for JSON serialization and deserialization.
     */
    fun createMoshi(): Moshi = Moshi.Builder().build()
}
