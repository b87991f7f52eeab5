package app.typeface

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * A style span that changes the [Typeface] for a range of text.
 */
internal class TypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {
    private fun apply(paint: Paint) {
        paint.typeface = typeface
    }

    override fun updateDrawState(ds: TextPaint) {
        apply(ds)
    }

    /**
     * Measuring with the same typeface used for drawing keeps text widths and line wrapping
     * matched.
     */
    override fun updateMeasureState(paint: TextPaint) {
        apply(paint)
    }
}
