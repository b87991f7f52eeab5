/*
 * Two converter choices, Moshi and Serialization, as enum constants.
 */
package tv.tok.visselkobe.provide.network

enum class Converters {
    Moshi, Serialization
}
