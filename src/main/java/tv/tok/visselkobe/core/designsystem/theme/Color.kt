/*
 * Top-level colour values taken from the shared palette; onSurface and PrimaryTextColor are both
 * Gray20, so changing that palette entry changes both.
 */
package tv.tok.visselkobe.core.designsystem.theme

import androidx.compose.ui.graphics.Color

/**
 * Colour tokens of the feature screens, on the palette: text on the white (lowest) surface is dark.
 */
val primary: Color = VisselColorPalette.Primary
val onSurface: Color = VisselColorPalette.Gray20
val onSurfaceVariant: Color = VisselColorPalette.Gray40
val surfaceLowest: Color = VisselColorPalette.White
val PrimaryTextColor: Color = VisselColorPalette.Gray20
val Black: Color = VisselColorPalette.Black
