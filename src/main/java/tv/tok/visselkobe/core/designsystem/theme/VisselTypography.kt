/*
 * Supplies the Material typography the theme uses, overriding only titleLarge and bodyLarge, so
 * every other style keeps its Material 3 default.
 */
package tv.tok.visselkobe.core.designsystem.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object VisselTypography {
    /**
     * For bodyLarge, the line height works out to 22 sp (16 × 1.375).
     */
    val typography = Typography(
        titleLarge = TextStyle(
            fontFamily = FontFamily.Default,
            fontWeight = FontWeight.SemiBold,
            fontSize = 16.sp,
        ),
        bodyLarge = TextStyle(
            fontWeight = FontWeight.Medium,
            fontSize = 16.sp,
            lineHeight = (16 * 1.375).sp,
        ),
    )
}
