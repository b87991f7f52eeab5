/*
 * Defines the composition local that carries the title text style, and builds that style from a
 * bold typeface in the app's assets at 20 sp. Outside a provider, the local falls back to the
 * shared typography's bodyLarge.
 */
package tv.tok.visselkobe.core.designsystem.theme

import android.content.Context
import android.graphics.Typeface
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.font.Typeface as ComposeTypeface

val LocalTitleStyle: ProvidableCompositionLocal<TextStyle> =
    compositionLocalOf<TextStyle> { VisselTypography.typography.bodyLarge }

/**
 * Reads the asset on every call, and Typeface.createFromAsset throws if the file is missing.
 */
internal fun Context.VisselTitleFontFamily(): FontFamily = FontFamily(
    ComposeTypeface(
        Typeface.createFromAsset(assets, "fonts/RakutenSansBold.ttf"),
    ),
)

internal fun Context.VisselTitleStyle(): TextStyle = TextStyle(
    fontFamily = VisselTitleFontFamily(),
    fontSize = 20.sp,
)
