/*
 * Wraps a title String in its own type, with no wrapper object in most uses.
 */
package tv.tok.visselkobe.feature.stadium

import kotlin.jvm.JvmInline

@JvmInline
internal value class Title(val value: String)
