/*
 * Builds a 24×24 dp chevron pointing left as an extension on Icons, filled black. The vector is
 * created on the first read and stored in a file-private variable, so later reads return the same
 * instance. autoMirror makes it flip in right-to-left layouts.
 */
package icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.DefaultFillType
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.unit.Dp
import androidx.compose.material.icons.Icons

/**
 * Null until the getter first runs. It is private to this file, so the right-arrow file's variable
 * with the same name is a separate one.
 */
private var cachedIcon: ImageVector? = null

public val Icons.KeyboardArrowLeft: ImageVector
    @Suppress("ObjectPropertyName")
    get() {
        if (cachedIcon != null) {

            return cachedIcon!!
        }
        cachedIcon = ImageVector.Builder("AutoMirrored.Filled.KeyboardArrowLeft",
            Dp(24.0f), Dp(24.0f),
            24.0f, 24.0f,
            autoMirror = true).addPath(PathBuilder().apply {
                // Traces the outline in viewport units: (15.41,16.59) to the tip (10.83,12), then
                // (15.41,7.41) and (14,6), then the outer tip (8,12), then (14,18), and back to
                // the start. This gives a band about 1.41 units thick.
                moveTo(15.41f, 16.59f)
                lineTo(10.83f, 12.0f)
                lineToRelative(4.58f, -4.59f)
                lineTo(14.0f, 6.0f)
                lineToRelative(-6.0f, 6.0f)
                lineToRelative(6.0f, 6.0f)
                lineToRelative(1.41f, -1.41f)
                close()
            }.nodes, DefaultFillType, "",
            SolidColor(Color.Black), 1.0f, null,
            1.0f, 1.0f, StrokeCap.Butt,
            StrokeJoin.Bevel, 1.0f).build()
        return cachedIcon!!
    }
