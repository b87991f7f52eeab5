/*
 * Holds user data, here only a language, which may be null.
 */
package tv.tok.visselkobe.core.model

data class UserData(
    val language: Language?
)
