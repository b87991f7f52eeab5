/*
 * Serializable navigation route for the language settings screen; isRoot defaults to true.
 */
package tv.tok.visselkobe.feature.settings.navigation.language

import kotlinx.serialization.Serializable

@Serializable
data class LanguageRoute(val isRoot: Boolean = true)
