/*
 * Draws a row of page-indicator dots and animates them from pager scroll events. Up to maxFullDots
 * pages, every page is shown as a full dot. Beyond that, a window of visibleCount full dots
 * starting at windowStart is flanked on each side by a medium dot and then a small dot. During a
 * scroll these dots resize and slide by one slot. PageChangeCallback, obtained from getDelegate
 * and registered on a ViewPager or ViewPager2, drives the animation: onPageScrolled sets
 * targetPage and scrollOffset, and commitSelection moves the window and currentPage once the page
 * settles. onDraw, getDotRadius, getDotTranslation and getDotColor read this shared state on every
 * frame.
 */
package tv.tok.visselkobe.ui.sharedviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import org.jetbrains.annotations.Contract;

import tv.tok.visselkobe.AttrIds;
import tv.tok.visselkobe.utils.DimenUtils;

public class ViewPagerIndicator extends View {

    private final float dotRadius;
    private PageChangeCallback delegate = null;
    private int pageCount = 0;
    private int currentPage = 0;
    /**
     * Page the current scroll is heading toward; it equals currentPage when nothing is moving.
     */
    private int targetPage = 0;
    private int windowStart = 0;
    /**
     * Progress from currentPage toward targetPage, from 0 to 1.
     */
    private float scrollOffset = 0f;
    private int selectedColor;
    private int normalColor;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotSpacing;
    private final int visibleCount;
    private final float mediumRadius;
    private final float smallRadius;
    private final int maxFullDots;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray ta = context.obtainStyledAttributes(attrs, AttrIds.footerValues, defStyleAttr, defStyleRes);

        dotRadius = ta.getDimension(AttrIds.indicatorDotRadius, DimenUtils.dpToPx(context, 4.0f));
        selectedColor = ta.getColor(AttrIds.indicatorSelectedColor, 0xFF870011);
        normalColor = ta.getColor(AttrIds.indicatorNormalColor, 0x33870011);
        dotSpacing = ta.getDimension(AttrIds.indicatorDotSpacing, DimenUtils.dpToPx(context, 6.0f));
        visibleCount = ta.getInt(AttrIds.indicatorVisibleCount, 3);
        maxFullDots = ta.getInt(AttrIds.indicatorMaxFullDots, 5);
        ta.recycle();

        // Each size step is exactly smallRadius. For example, a dotRadius of 12 gives a medium
        // radius of 8 and a small radius of 4.
        mediumRadius = dotRadius * 2 / 3f;
        smallRadius = dotRadius / 3f;
        dotPaint.setStrokeWidth(DimenUtils.dpToPx(context, 1.0f));
        dotPaint.setStyle(Paint.Style.FILL);

        // The layout preview shows 20 pages so the windowed mode is visible.
        if (isInEditMode()) {
            pageCount = 20;
            currentPage = 0;
        }
    }

    public PageChangeCallback getDelegate() {
        if (delegate == null)
            delegate = new PageChangeCallback();
        return delegate;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas == null) return;
        float cy = getPaddingTop() + dotRadius;

        // Full mode places centres 2 × dotRadius + dotSpacing apart. With a radius of 4 and
        // spacing of 6, the centres are at 4, 14 and 24 after the padding.
        if (pageCount <= maxFullDots) {
            float x = getPaddingStart() + dotRadius;
            for (int i = 0; i < pageCount; i++) {
                drawDot(canvas, x, cy, dotRadius, getDotColor(i));
                x += dotSpacing + dotRadius * 2;
            }
        } else {
            int windowEnd = windowStart + visibleCount;
            // Reserves one gap plus a small diameter on the left for the extra dot that slides in
            // when moving backward.
            float x = getPaddingStart() + dotSpacing + smallRadius * 2;

            // An extra dot grows from zero at the far left while scrolling back from the first
            // window page, when more pages exist before the window.
            if (windowStart > 2 && currentPage == windowStart && isMovingBackward() && scrollOffset > 0) {
                float r = smallRadius * scrollOffset;
                float tx = getDotTranslation(-3, windowStart, windowEnd);
                drawDot(canvas, x - dotSpacing - smallRadius + tx, cy, r, normalColor);
            }

            // The loop covers visibleCount + 4 slots. Each slot's width comes from its fixed role,
            // so layout positions stay put while r and tx animate.
            for (int pos = windowStart - 2; pos < windowEnd + 2; pos++) {
                float r = getDotRadius(pos, windowStart, windowEnd);
                float tx = getDotTranslation(pos, windowStart, windowEnd);
                float radius;
                if (pos == windowStart - 2 || pos == windowEnd + 1)      radius = smallRadius;
                else if (pos == windowStart - 1 || pos == windowEnd) radius = mediumRadius;
                else                                          radius = dotRadius;

                x += radius;
                // Slots outside 0 to pageCount − 1 still take space but draw nothing. For example,
                // with windowStart 0, slots −2 and −1 are blank.
                if (pos >= 0 && pos < pageCount)
                    drawDot(canvas, x + tx, cy, r, getDotColor(pos));
                x += radius + dotSpacing;
            }

            if (windowEnd < pageCount - 2 && currentPage == windowEnd - 1 && isMovingForward() && scrollOffset > 0) {
                float r = smallRadius * scrollOffset;
                float tx = getDotTranslation(-3, windowStart, windowEnd);
                drawDot(canvas, x + smallRadius + tx, cy, r, normalColor);
            }
        }
    }

    /**
     * Forward scrolling shrinks the left dots and grows the right ones by smallRadius × offset,
     * and backward scrolling does the opposite. With radii 12/8/4 at offset 1, the windowStart dot
     * goes 12→8, the windowStart−1 dot 8→4 and the windowStart−2 dot 4→0, while the windowEnd dot
     * goes 8→12 and the windowEnd+1 dot 4→8, matching the sizes after the window shifts.
     */
    private float getDotRadius(int position, int windowStart, int windowEnd) {
        float shrink = smallRadius * scrollOffset;
        boolean movingForward = isMovingForward() && isAtWindowEnd();
        boolean movingBackward = isMovingBackward() && isAtWindowStart();

        if ((position == windowStart && movingForward) ||
                (position == windowEnd - 1 && movingBackward)) {
            return dotRadius - shrink;
        }
        if (position == windowStart - 1) {
            if (movingBackward) return mediumRadius + shrink;
            if (movingForward)  return mediumRadius - shrink;
            return mediumRadius;
        }
        if (position == windowStart - 2) {
            if (movingBackward) return smallRadius + shrink;
            if (movingForward)  return smallRadius - shrink;
            return smallRadius;
        }
        if (position == windowEnd) {
            if (movingBackward) return mediumRadius - shrink;
            if (movingForward)  return mediumRadius + shrink;
            return mediumRadius;
        }
        if (position == windowEnd + 1) {
            if (movingBackward) return smallRadius - shrink;
            if (movingForward)  return smallRadius + shrink;
            return smallRadius;
        }
        return dotRadius;
    }

    // position -3 stands for the extra dot appearing outside the window
    private float getDotTranslation(int position, int windowStart, int windowEnd) {
        if (scrollOffset == 0f) return 0f;
        float tx = 0f;

        if (isMovingForward() && isAtWindowEnd() && windowEnd < pageCount) {
            if (position == windowStart - 2 || position == -3) {
                tx = -dotSpacing - smallRadius * 2;
            } else if (position == windowStart - 1 || position == windowEnd + 1) {
                tx = -dotSpacing - smallRadius - mediumRadius;
            } else if (position == windowStart || position == windowEnd) {
                tx = -dotSpacing - mediumRadius - dotRadius;
            } else {
                tx = -dotSpacing - dotRadius * 2;
            }
        } else if (isMovingBackward() && isAtWindowStart() && windowStart > 0) {
            if (position == windowEnd + 1 || position == -3) {
                tx = dotSpacing + smallRadius * 2;
            } else if (position == windowStart - 2 || position == windowEnd) {
                tx = dotSpacing + smallRadius + mediumRadius;
            } else if (position == windowStart - 1 || position == windowEnd - 1) {
                tx = dotSpacing + mediumRadius + dotRadius;
            } else {
                tx = dotSpacing + dotRadius * 2;
            }
        }
        return tx * scrollOffset;
    }

    /**
     * The current dot fades out as the target fades in. At offset 0.25, the current dot is 75% of
     * the way to the selected colour and the target is 25%.
     */
    private int getDotColor(int position) {
        if (position == currentPage) {
            return blendColor(1f - scrollOffset);
        } else if (position == targetPage) {
            return blendColor(scrollOffset);
        } else {
            return normalColor;
        }
    }

    /**
     * Interpolates each ARGB channel linearly and truncates. For example, alpha from 0x33 to 0xFF
     * at 0.5 gives 51 + 102 = 153.
     */
    private int blendColor(float ratio) {
        int[] arrayFrom = splitChannels(normalColor);
        int[] arrayTo = splitChannels(selectedColor);
        int result = 0;
        for (int i = 0; i < arrayFrom.length; i++) {
            int value = arrayFrom[i] + (int) ((arrayTo[i] - arrayFrom[i]) * ratio);
            result |= value << (arrayFrom.length - 1 - i) * 8;
        }
        return result;
    }

    private boolean isAtWindowEnd() {
        return currentPage == windowStart + visibleCount - 1;
    }

    private boolean isAtWindowStart() {
        return currentPage == windowStart;
    }

    private boolean isMovingForward() {
        return targetPage > currentPage;
    }

    private boolean isMovingBackward() {
        return targetPage < currentPage;
    }

    @Contract(pure = true)
    private int[] splitChannels(int color) {
        // Index 0 holds alpha (shift 24) and index 3 holds blue (shift 0); blendColor packs them
        // back in the same order.
        int[] array = new int[4];
        for (int i = 0; i < array.length; i++) {
            int shift = (array.length - 1 - i) * 8;
            array[i] = (color >>> shift) & 0xFF;
        }
        return array;
    }

    private void drawDot(Canvas canvas, float x, float y, float radius, int color) {
        // Skips a circle lying wholly outside the padded content area, such as a translated edge
        // dot.
        if (x < getPaddingStart() - radius || x > getMeasuredWidth() - getPaddingEnd() + radius)
            return;
        dotPaint.setColor(color);
        canvas.drawCircle(x, y, radius, dotPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Adds 0.5 to round. A diameter of 8.8px with no padding gives a height of 9.
        int height = (int) (getPaddingTop() + getPaddingBottom() + dotRadius * 2 + 0.5f);
        int width = getPaddingStart() + getPaddingEnd();

        if (pageCount <= maxFullDots) {
            width += dotRadius * 2 * pageCount + dotSpacing * (pageCount - 1);
        } else {
            // Reserves two small slots and two extra small dots per side, two medium slots, and
            // visibleCount full dots, with gaps between all visibleCount + 6 dots. With radii
            // 12/8/4, spacing 6 and a count of 3, the width is 32 + 32 + 72 + 48 = 184 plus
            // padding.
            width += smallRadius * 8 + mediumRadius * 4
                    + dotRadius * 2 * visibleCount
                    + dotSpacing * (visibleCount + 5);
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Resets to the first page; requestLayout is needed because the measured width depends on the
     * count.
     */
    public void setCount(int count) {
        pageCount = count;
        currentPage = 0;
        targetPage = 0;
        windowStart = 0;
        scrollOffset = 0f;
        requestLayout();
        invalidate();
    }

    public void setColors(int normal, int selected) {
        normalColor = normal;
        selectedColor = selected;
        invalidate();
    }

    /**
     * Implements both the ViewPager listener and the ViewPager2 callback, so one instance can
     * drive the indicator from either pager type.
     */
    public class PageChangeCallback extends ViewPager2.OnPageChangeCallback implements ViewPager.OnPageChangeListener {

        private int selectedPosition = 0;
        private int lastScrollState = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrolled(int previousPosition, float positionOffset, int positionOffsetPixels) {
            updateScrollPosition(previousPosition, positionOffset);
        }

        /**
         * previousPosition is the leftmost visible page. From current page 3, a forward swipe
         * reports (3, 0.4), giving target 4 at offset 0.4; a backward swipe reports (2, 0.7),
         * giving target 2 at offset 0.3.
         */
        public void updateScrollPosition(int previousPosition, float positionOffset) {
            targetPage = previousPosition;

            if (previousPosition == currentPage) {
                targetPage = previousPosition + 1;
            }

            if (isMovingBackward()) {
                scrollOffset = 1f - positionOffset;
            } else {
                scrollOffset = positionOffset;
            }

            postInvalidate();
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            // A selection made while idle, with no scroll in progress, is applied at once;
            // otherwise it waits for settling to finish.
            if (lastScrollState == ViewPager.SCROLL_STATE_IDLE) {
                commitSelection();
            }
        }

        private void commitSelection() {
            // Shifts the window the minimum needed. With visibleCount 3 and 10 pages, selecting
            // page 3 from windowStart 0 gives min(1, 7) = 1, and selecting page 9 gives 7.
            if (pageCount > visibleCount) {
                if (selectedPosition >= windowStart + visibleCount) {
                    windowStart = Math.min(selectedPosition - visibleCount + 1, pageCount - visibleCount);
                } else if (selectedPosition < windowStart) {
                    windowStart = Math.max(selectedPosition, 0);
                }
            }

            currentPage = selectedPosition;
            scrollOffset = 0f;
            postInvalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // State is committed when the pager leaves SETTLING, or on selection while idle. Each
            // commit moves the window just enough to show the selected page and makes it current.
            if (state != ViewPager.SCROLL_STATE_SETTLING && lastScrollState == ViewPager.SCROLL_STATE_SETTLING) {
                commitSelection();
            }

            // Remembered so onPageSelected and the next state change can tell whether a settle
            // just ended.
            lastScrollState = state;
        }
    }
}
