/*
 * Wraps a URL String in its own type, with no wrapper object in most uses.
 */
package tv.tok.visselkobe.feature.stadium

import kotlin.jvm.JvmInline

@JvmInline
internal value class Url(val value: String)
