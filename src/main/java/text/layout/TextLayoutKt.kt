/*
 * Computes vertical metrics for a paragraph layout. These are the font metrics for an empty last
 * line under a line-height span, the largest negative span padding, and the extra space the first
 * and last lines' glyph bounds need beyond ascent or descent. Paddings are packed as
 * PackedPadding, and a shared zero value is used when both sides are zero. Internal wrappers
 * expose the private helpers, and a mapping turns integer codes into framework text direction
 * heuristics.
 */
package text.layout

import android.graphics.Paint
import android.text.Layout
import android.text.SpannableString
import android.text.Spanned
import android.text.TextDirectionHeuristic
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import app.typeface.TextHeightSpan
import kotlin.math.abs

/**
 * One instance is created at load time and returned by every getHelper call.
 */
private val EMPTY_HELPER = LayoutHelper()


private val ZERO_PADDING = PackedPadding(0, 0)

// Packs the top padding into the high 32 bits and the bottom padding into the low 32 bits.
internal fun PackedPadding(
    top: Int,
    bottom: Int
): PackedPadding = PackedPadding((top.toLong() shl 32) or (bottom.toLong() and 0xffffffffL))

internal fun fontMetricsFor(
    layout: ParagraphLayout,
    textPaint: TextPaint,
    frameworkTextDir: TextDirectionHeuristic,
    allLineHeightSpans: Array<TextHeightSpan>?
) = buildFontMetrics(layout, textPaint, frameworkTextDir, allLineHeightSpans)

internal fun maxSpanPadding(allLineHeightSpans: Array<TextHeightSpan>) =
    maxLineHeightPadding(allLineHeightSpans)

internal fun getLineHeightSpans(paragraphLayout: ParagraphLayout): Array<TextHeightSpan>? =
    findLineHeightSpans(paragraphLayout)

internal fun getHelper() = EMPTY_HELPER

internal fun computePadding(layout: ParagraphLayout) = computeLinePadding(layout)

internal fun getZeroPadding() = ZERO_PADDING

/**
 * Metrics are produced only when the last line is empty and spans exist. A zero-width space
 * carrying a copy of the first span is laid out so that the empty line gets that span's height.
 */
private fun buildFontMetrics(
    layout: ParagraphLayout,
    textPaint: TextPaint,
    frameworkTextDir: TextDirectionHeuristic,
    allLineHeightSpans: Array<TextHeightSpan>?
): Paint.FontMetricsInt? {
    val lastLine = layout.lineCount() - 1
    val lastLineStart = layout.layout().getLineStart(lastLine)
    val lastLineEnd = layout.layout().getLineEnd(lastLine)

    return if (lastLineStart == lastLineEnd &&
        allLineHeightSpans != null &&
        allLineHeightSpans.isNotEmpty()
    ) {
        val str = SpannableString("\u200B")
        val mainSpan = allLineHeightSpans.first()
        val span =
            mainSpan.createSpan(
                0,
                str.length,
                if (lastLine == 0 || !mainSpan.shouldTrim()) mainSpan.shouldTrim() else false
            )
        str.setSpan(span, 0, str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // A width of Int.MAX_VALUE keeps the single character on one line.
        val staticLayout = StaticLayoutFactory.create(
            str,
            textPaint,
            Int.MAX_VALUE,
            0,
            str.length,
            frameworkTextDir,
            includePadding = layout.isBlank(),
            useFallbackLineSpacing = layout.includePad()
        )
        Paint.FontMetricsInt().apply {
            ascent = staticLayout.getLineAscent(0)
            descent = staticLayout.getLineDescent(0)
            top = staticLayout.getLineTop(0)
            bottom = staticLayout.getLineBottom(0)
        }
    } else {
        null
    }
}

/**
 * Only negative paddings count, by magnitude, so tops of -3, 2 and -5 give maxTop 5. An empty
 * array gives ZERO_PADDING.
 */
private fun maxLineHeightPadding(allLineHeightSpans: Array<TextHeightSpan>): PackedPadding {
    var maxTop = 0
    var maxBottom = 0
    allLineHeightSpans.forEach {
        if (it.topPadding < 0) maxTop = maxTop.coerceAtLeast(abs(it.topPadding))
        if (it.bottomPadding < 0) maxBottom = maxBottom.coerceAtLeast(abs(it.bottomPadding))
    }
    return if (maxTop == 0 && maxBottom == 0) {
        ZERO_PADDING
    } else {
        PackedPadding(maxTop, maxBottom)
    }
}

/**
 * Returns null for text that is not Spanned, and for non-empty Spanned text where hasSpans finds
 * no TextHeightSpan. Empty Spanned text always reaches getSpans.
 */
private fun findLineHeightSpans(layout: ParagraphLayout): Array<TextHeightSpan>? {
    return if (layout.text() !is Spanned) {
        null
    } else {
        if (!hasSpans(
                layout.text() as Spanned,
                TextHeightSpan::class.java
            ) && layout.text().length > 0
        ) {
            null
        } else {
            (layout.text() as Spanned).getSpans(0, layout.text().length, TextHeightSpan::class.java)
        }
    }
}

/**
 * Codes 0 to 5 map as listed, and any other value, including negatives, falls back to
 * FIRSTSTRONG_LTR, the same as code 2.
 */
internal fun toTextDirectionHeuristic(textDirectionHeuristic: Int): TextDirectionHeuristic =
    when (textDirectionHeuristic) {
        0 -> TextDirectionHeuristics.LTR
        1 -> TextDirectionHeuristics.RTL
        2 -> TextDirectionHeuristics.FIRSTSTRONG_LTR
        3 -> TextDirectionHeuristics.FIRSTSTRONG_RTL
        4 -> TextDirectionHeuristics.ANYRTL_LTR
        5 -> TextDirectionHeuristics.LOCALE
        else -> TextDirectionHeuristics.FIRSTSTRONG_LTR
    }

private fun computeLinePadding(layout: ParagraphLayout): PackedPadding {
    // Blank or fallback layouts skip measuring entirely.
    if (layout.isBlank() || layout.isFallback()) {
        return ZERO_PADDING
    }
    val startTopPadding: Int
    val endBottomPadding: Int

    val textPaint = layout.layout().paint
    val text = layout.layout().text

    val index = 0
    var bounds = TextBounds.measure(
        textPaint,
        text,
        layout.layout().getLineStart(index),
        layout.layout().getLineEnd(index)
    )
    // getLineAscent is negative above the baseline, so an ascent of -20 with bounds.top -24 gives
    // a top padding of 4.
    val startBaseline = layout.layout().getLineAscent(index)
    // Where the measured bounds reach beyond the line's ascent/descent, the overflow
    // is used as padding; otherwise the layout's own padding is used.
    if (bounds.top < startBaseline) {
        val diff = startBaseline - bounds.top
        startTopPadding = diff
    } else {
        startTopPadding = layout.layout().topPadding
    }

    // A single-line layout reuses the first line's bounds for the bottom check.
    if (layout.lineCount() != 1) {
        val lastIndex = layout.lineCount() - 1
        bounds = TextBounds.measure(
            textPaint,
            text,
            layout.layout().getLineStart(lastIndex),
            layout.layout().getLineEnd(lastIndex)
        )
    }
    // Descent is positive below the baseline, so a descent of 6 with bounds.bottom 9 gives a
    // bottom padding of 3.
    val endDescent = layout.layout().getLineDescent(layout.lineCount() - 1)
    if (bounds.bottom > endDescent) {
        val diff = bounds.bottom - endDescent
        endBottomPadding = diff
    } else {
        endBottomPadding = layout.layout().bottomPadding
    }

    // Returning the shared zero value avoids a new instance when nothing overflows and the layout
    // reports no padding.
    return if (startTopPadding == 0 && endBottomPadding == 0) {
        ZERO_PADDING
    } else {
        PackedPadding(startTopPadding, endBottomPadding)
    }
}

/**
 * True when the line has at least one ellipsized character.
 */
internal fun Layout.hasEllipsis(line: Int) = getEllipsisCount(line) > 0
