/*
 * Serializable holder for one string-to-string map, named en.
 */
package tv.tok.visselkobe.core.model

import java.io.Serializable

data class LanguageMap(
    val en: Map<String, String>
): Serializable
