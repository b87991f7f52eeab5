/*
 * Enum naming the Main, IO and Default dispatcher choices.
 */
package tv.tok.visselkobe.provide.network

enum class VisselDispatcher {
    Main, IO, Default,
}
