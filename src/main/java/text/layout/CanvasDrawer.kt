/*
 * Exposes Canvas drawing calls as plain functions on one object. Each function forwards its
 * arguments unchanged to the matching Canvas method and returns its result.
 */
package text.layout

import android.graphics.BlendMode
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.RenderNode
import android.graphics.text.MeasuredText

internal object CanvasDrawer {
    /**
     * Pair this call with enableZ, since the two bracket drawing where render nodes are reordered
     * by their Z value.
     */
    fun disableZ(canvas: Canvas) = canvas.disableZ()
    fun drawColorWithMode(canvas: Canvas, color: Int, mode: BlendMode) =
        canvas.drawColor(color, mode)

    /**
     * The Long overloads take a packed ColorLong that carries a color space, unlike the Int ARGB
     * overload.
     */
    fun drawColorLong(canvas: Canvas, color: Long) = canvas.drawColor(color)
    fun drawColorLongWithMode(canvas: Canvas, color: Long, mode: BlendMode) =
        canvas.drawColor(color, mode)

    /**
     * Fills the area between the outer and inner rounded rectangles, with one radius pair for each
     * rectangle.
     */
    fun drawDoubleRoundRect(
        canvas: Canvas,
        outer: RectF,
        outerRx: Float,
        outerRy: Float,
        inner: RectF,
        innerRx: Float,
        innerRy: Float,
        paint: Paint
    ) = canvas.drawDoubleRoundRect(outer, outerRx, outerRy, inner, innerRx, innerRy, paint)

    /**
     * Each radii array holds x and y radii for all four corners, which is eight values.
     */
    fun drawDoubleRoundRectRadii(
        canvas: Canvas,
        outerRect: RectF,
        outerRadii: FloatArray,
        innerRect: RectF,
        innerRadii: FloatArray,
        paint: Paint
    ) = canvas.drawDoubleRoundRect(outerRect, outerRadii, innerRect, innerRadii, paint)

    fun drawRenderNode(canvas: Canvas, renderNode: RenderNode) = canvas.drawRenderNode(renderNode)
    /**
     * Only start to end is drawn, while contextStart to contextEnd is used for shaping, and isRtl
     * sets the run direction.
     */
    fun drawTextRun(
        canvas: Canvas,
        text: MeasuredText,
        start: Int,
        end: Int,
        contextStart: Int,
        contextEnd: Int,
        x: Float,
        y: Float,
        isRtl: Boolean,
        paint: Paint
    ) = canvas.drawTextRun(text, start, end, contextStart, contextEnd, x, y, isRtl, paint)

    fun enableZ(canvas: Canvas) = canvas.enableZ()
}
