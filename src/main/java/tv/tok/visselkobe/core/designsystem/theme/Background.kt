/*
 * Fills the whole screen with a Material surface in the palette's OnSurface colour and draws the
 * given content on top of it.
 */
package tv.tok.visselkobe.core.designsystem.theme

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
internal fun VisselBackground(
    content: @Composable () -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = VisselColorPalette.OnSurface,
        content = content,
    )
}
