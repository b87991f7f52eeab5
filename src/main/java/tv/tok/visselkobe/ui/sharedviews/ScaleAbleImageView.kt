/*
 * An ImageView that fits its drawable centered in the view, then lets the user pinch-zoom between
 * minScale and maxScale and drag the image once it is larger than the view. All transforms build
 * up in one Matrix. onMeasure sets the base fit and content size, the touch listener applies
 * drags, ScaleListener applies zoom, and clampToBounds runs after each to keep the image edges in
 * range. scale tracks zoom relative to the fitted size, and photoChangeListener hears when a pinch
 * starts and whether the image stays zoomed when it ends.
 */
package tv.tok.visselkobe.ui.sharedviews

import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import kotlin.math.abs
import kotlin.math.min

class ScaleAbleImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ImageView(context, attrs, defStyleAttr) {
    // Touch modes
    private val NONE = 0
    private val DRAG = 1
    private val ZOOM = 2
    /**
     * Set to DRAG on first touch-down and to ZOOM when a pinch begins; finger-up and pointer-up
     * reset it. Move events pan only in DRAG.
     */
    private var touchMode = NONE

    // Main image variables
    private var contentWidth = 0f
    /**
     * Size in view pixels of the fitted image at scale 1, set in onMeasure; drag and clamp code
     * multiplies it by scale.
     */
    private var contentHeight = 0f

    // View metrics
    private var viewWidth = 0
    private var viewHeight = 0
    private var lastWidth = 0
    private var lastHeight = 0

    // Transformation matrix
    private val matrix = Matrix()
    private var lastPoint = PointF()
    private var startPoint = PointF()

    // Scale factors
    private var minScale = 1f
    private var maxScale = 2f
    private var scale = 1f
    /**
     * Reusable buffer for reading the matrix's translation.
     */
    private val matrixValues = FloatArray(9)

    // Detectors and listeners
    private val scaleDetector: ScaleGestureDetector
    var photoChangeListener: PhotoChangeListener? = null
    /**
     * Previous event position, used by dispatchTouchEvent to get per-event deltas.
     */
    private var lastTouchX = 0
    private var lastTouchY = 0

    init {
        super.setClickable(true)
        scaleDetector = ScaleGestureDetector(context, ScaleListener())
        setImageMatrix(matrix)
        scaleType = ScaleType.MATRIX
        setupTouchListener()
    }

    private fun setupTouchListener() {
        // Each event reaches scaleDetector first, so pinches are tracked alongside drags.
        // Returning true consumes every event, so taps reach click listeners only through
        // performClick on ACTION_UP.
        setOnTouchListener(OnTouchListener { v: View?, event: MotionEvent ->
            scaleDetector.onTouchEvent(event)
            val currentPoint = PointF(event.x, event.y)
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    lastPoint.set(currentPoint)
                    startPoint.set(lastPoint)
                    touchMode = DRAG
                }
                MotionEvent.ACTION_MOVE -> if (touchMode == DRAG) {
                    val deltaX = currentPoint.x - lastPoint.x
                    val deltaY = currentPoint.y - lastPoint.y
                    val scaledWidth = contentWidth * scale
                    val scaledHeight = contentHeight * scale
                    // On an axis where the scaled image fits inside the view, the drag delta
                    // becomes 0 and the image does not move that way.
                    val fixedDx = constrainDelta(deltaX, viewWidth.toFloat(), scaledWidth)
                    val fixedDy = constrainDelta(deltaY, viewHeight.toFloat(), scaledHeight)
                    matrix.postTranslate(fixedDx, fixedDy)
                    clampToBounds()
                    lastPoint.set(currentPoint.x, currentPoint.y)
                }
                MotionEvent.ACTION_UP -> {
                    touchMode = NONE
                    val stopDx = abs(currentPoint.x - startPoint.x).toInt()
                    val stopDy = abs(currentPoint.y - startPoint.y).toInt()
                    // A tap is a release within TAP_SLOP (8 px) of the touch-down on both axes
                    // while unzoomed. A move of (5, 3) clicks; a move of (10, 0) does not.
                    if (stopDx < TAP_SLOP && stopDy < TAP_SLOP && scale == 1f) {
                        performClick()
                    }
                }
                // Lifting one finger of a pinch ends the drag, so the remaining finger does not
                // pan until a new touch-down.
                MotionEvent.ACTION_POINTER_UP -> touchMode = NONE
            }
            setImageMatrix(matrix)
            invalidate()
            true
        })
    }

    private fun clampToBounds() {
        matrix.getValues(matrixValues)
        val transX = matrixValues[Matrix.MTRANS_X]
        val transY = matrixValues[Matrix.MTRANS_Y]
        val fixTransX = clampTranslation(transX, viewWidth.toFloat(), contentWidth * scale)
        val fixTransY = clampTranslation(transY, viewHeight.toFloat(), contentHeight * scale)
        if (fixTransX != 0f || fixTransY != 0f) {
            matrix.postTranslate(fixTransX, fixTransY)
        }
    }

    private fun constrainDelta(delta: Float, viewSize: Float, contentSize: Float): Float {
        return if (contentSize <= viewSize) {
            0f
        } else {
            delta
        }
    }

    /**
     * Returns the shift that brings trans back into range, or 0. Smaller content must stay inside
     * [0, view - content]; larger content must lie in [view - content, 0] so no gap shows. For
     * view 1000, content 1500 and trans 100, the range is [-500, 0] and -100 is returned.
     */
    private fun clampTranslation(trans: Float, viewSize: Float, contentSize: Float): Float {
        val minTrans: Float
        val maxTrans: Float
        if (contentSize <= viewSize) {
            minTrans = 0f
            maxTrans = viewSize - contentSize
        } else {
            minTrans = viewSize - contentSize
            maxTrans = 0f
        }
        if (trans < minTrans) return -trans + minTrans
        if (trans > maxTrans) return -trans + maxTrans
        return 0f
    }

    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            if (photoChangeListener != null) {
                photoChangeListener!!.onPhotoChanged(true)
            }
            touchMode = ZOOM
            return true
        }

        /**
         * The detector's factor builds up in scale, and the matrix gets the same factor, so the
         * two stay in step. If the product passes a limit, the factor is cut back: at scale 1.8
         * with factor 1.25, 2.25 is clamped to 2 and the matrix scales by 2/1.8 ≈ 1.11.
         */
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val factor = detector.scaleFactor
            val originalScale = scale
            scale *= factor
            var adjustedFactor = factor

            // Clamp the scale to the zoom limits
            if (scale > maxScale) {
                scale = maxScale
                adjustedFactor = maxScale / originalScale
            } else if (scale < minScale) {
                scale = minScale
                adjustedFactor = minScale / originalScale
            }

            // Zoom around the center while the image does not fill the view
            val scaledWidth = contentWidth * scale
            val scaledHeight = contentHeight * scale

            if (scaledWidth <= viewWidth || scaledHeight <= viewHeight) {
                // Image does not fill the view in one dimension, zoom from center
                matrix.postScale(adjustedFactor, adjustedFactor, (viewWidth / 2).toFloat(), (viewHeight / 2).toFloat())
            } else {
                // Image is zoomed in, allow pinch zooming from focus point
                matrix.postScale(adjustedFactor, adjustedFactor, detector.focusX, detector.focusY)
            }
            clampToBounds()
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            super.onScaleEnd(detector)
            if (photoChangeListener != null) {
                // With minScale at 1, zooming fully out clamps scale to exactly 1 and reports
                // false.
                photoChangeListener!!.onPhotoChanged(scale != 1f)
            }
        }
    }

    /**
     * Lets the parent intercept on down and up. On a move whose horizontal step is over 50 times
     * the vertical one, it asks the parent not to intercept. dx 60, dy 1 blocks; dx 60, dy 2 does
     * not; any horizontal step with dy 0 blocks.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val currentX = ev.x.toInt()
        val currentY = ev.y.toInt()

        when (ev.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP -> parent.requestDisallowInterceptTouchEvent(false)
            MotionEvent.ACTION_MOVE -> {
                val dx = currentX - lastTouchX
                val dy = currentY - lastTouchY
                if (abs(dx) > abs(dy) * 50) {
                    parent.requestDisallowInterceptTouchEvent(true)
                }
            }
        }

        lastTouchX = currentX
        lastTouchY = currentY
        return super.dispatchTouchEvent(ev)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Uses the spec sizes as the view size rather than the measured dimensions.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec)
        viewHeight = MeasureSpec.getSize(heightMeasureSpec)

        if ((lastHeight != viewWidth || lastHeight != viewHeight) && viewWidth != 0 && viewHeight != 0) {
            lastWidth = viewWidth
            lastHeight = viewHeight

            // Refits only while unzoomed; a zoomed image keeps its matrix and is only clamped.
            if (scale == 1f) {
                val drawable = drawable ?: return
                if (drawable.intrinsicWidth == 0 || drawable.intrinsicHeight == 0) return

                // Fit the drawable inside the view and center it
                val bWidth = drawable.intrinsicWidth
                val bHeight = drawable.intrinsicHeight
                // This local scale shadows the field, which stays 1, so zoom is measured from this
                // fit. For a 1080x1920 view and a 600x900 drawable, min(1.8, 2.13) = 1.8 gives
                // 1080x1620, offset 0 horizontally and 150 vertically.
                val scale = min(viewWidth.toFloat() / bWidth, viewHeight.toFloat() / bHeight)

                matrix.setScale(scale, scale)
                val redundantYSpace = viewHeight.toFloat() - scale * bHeight
                val redundantXSpace = viewWidth.toFloat() - scale * bWidth

                val translateY = redundantYSpace / 2
                val translateX = redundantXSpace / 2

                matrix.postTranslate(translateX, translateY)
                // Equals scale times the drawable size, that is, the fitted image's on-screen
                // width and height.
                contentWidth = viewWidth - 2 * translateX
                contentHeight = viewHeight - 2 * translateY
                setImageMatrix(matrix)
            }
            clampToBounds()
        }
    }

    /**
     * Called with true when a pinch begins, and at pinch end with whether scale is still not 1.
     */
    fun interface PhotoChangeListener {
        fun onPhotoChanged(bool: Boolean)
    }

    companion object {
        /**
         * In raw touch pixels, since it is compared with event coordinates directly.
         */
        private const val TAP_SLOP = 8
    }
}
