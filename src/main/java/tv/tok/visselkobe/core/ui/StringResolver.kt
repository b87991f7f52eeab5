/*
 * Single-method lookup from a string key to its display text.
 */
package tv.tok.visselkobe.core.ui

fun interface StringResolver {
    fun get(key: String): String
}
