/*
 * Wraps content in a dark Material colour scheme built from the palette, the shared typography and
 * a title style loaded from the context's assets. After each successful composition it also sets
 * the hosting window's status bar to the scheme's primary colour.
 */
package tv.tok.visselkobe.core.designsystem.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView

private val colorScheme = darkColorScheme(
    primary = VisselColorPalette.Primary,
    secondary = VisselColorPalette.OnPrimary,
)

@Composable
internal fun VisselKobeTheme(content: @Composable () -> Unit) {
    val view = LocalView.current

    // Requires the view's context to be the Activity itself, since the cast fails for any other
    // context.
    SideEffect {
        (view.context as Activity).window.statusBarColor = colorScheme.primary.toArgb()
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = VisselTypography.typography,
        content = {
            CompositionLocalProvider(
                LocalTitleStyle provides LocalContext.current.VisselTitleStyle(),
                content = content,
            )
        },
    )
}
