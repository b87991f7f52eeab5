/*
 * Holds the app's fixed ARGB colours as Compose Color values, with Secondary aliasing Gray20 and
 * Surface aliasing Gray96.
 */
package tv.tok.visselkobe.core.designsystem.theme

import androidx.compose.ui.graphics.Color

internal object VisselColorPalette {
    val Primary = Color(color = 0xFF6B001E)
    val OnPrimary = Color(color = 0xFF980924)
    /**
     * OnSurface has the same value as White.
     */
    val OnSurface = Color(color = 0xFFFFFFFF)
    val Black = Color(color = 0xFF000000)
    val Gray20 = Color(color = 0xFF333333)
    val Gray40 = Color(color = 0xFF666666)
    val Gray93 = Color(color = 0xFFEDEDED)
    val Gray96 = Color(color = 0xFFF5F5F5)
    val Gray97 = Color(color = 0xFFF7F7F7)
    val Gray60 = Color(color = 0xFF999999)
    val White = Color(color = 0xFFFFFFFF)
    val Secondary = Gray20
    val Surface = Gray96

    // Lower-case names of the same colours, as the app bar and the stadium page read them.
    @get:JvmName("primaryColor") val primary = Primary
    /**
     * Without the JvmName, this getter and the one for OnSurface would both compile to
     * getOnSurface and clash on the JVM, and the same holds for the neighbouring lines.
     */
    @get:JvmName("onSurfaceColor") val onSurface = OnSurface
    @get:JvmName("surfaceColor") val surface = Surface
}
