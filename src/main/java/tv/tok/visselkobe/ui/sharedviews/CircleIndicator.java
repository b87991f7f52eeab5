/*
 * A row of page-indicator dots, each a plain View whose background is the active or inactive
 * drawable. The constructor reads dot size, spacing and the two drawables from attributes, falling
 * back to bundled drawables, and builds one layout params object that every dot shares.
 * showIndicators rebuilds the whole row, while selectIndicator only swaps backgrounds on the dots
 * already there.
 */
package tv.tok.visselkobe.ui.sharedviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import tv.tok.visselkobe.AttrIds;
import tv.tok.visselkobe.DrawableIds;

public class CircleIndicator extends LinearLayout {

    private LinearLayout.LayoutParams itemParams;
    private Drawable activeDrawable;
    private Drawable inactiveDrawable;

    public CircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.sectionValues, defStyleAttr, 0);
        // Missing dimension attributes default to 0, which gives zero-sized dots with no spacing.
        int width = (int) a.getDimension(AttrIds.indicator_width, 0);
        int height = (int) a.getDimension(AttrIds.indicator_height, 0);
        int margin = (int) a.getDimension(AttrIds.indicator_margin, 0);

        activeDrawable = a.getDrawable(AttrIds.indicator_active_drawable);
        if (activeDrawable == null) {
            activeDrawable = ContextCompat.getDrawable(context, DrawableIds.indicatorActive);
        }

        inactiveDrawable = a.getDrawable(AttrIds.indicator_inactive_drawable);
        if (inactiveDrawable == null) {
            inactiveDrawable = ContextCompat.getDrawable(context, DrawableIds.indicatorInactive);
        }
        a.recycle();

        // The margin is split evenly: 10 gives 5 per side and 10 between neighbors, while an odd 7
        // gives 3 per side through integer division.
        itemParams = new LinearLayout.LayoutParams(width, height);
        itemParams.leftMargin = margin / 2;
        itemParams.rightMargin = margin / 2;
    }

    public void clearIndicators() {
        if (getChildCount() > 0) {
            removeAllViews();
        }
    }

    /**
     * Example: count 3 and selected 1 give inactive, active, inactive. A selected value outside
     * 0..count-1 leaves every dot inactive, and a count of 0 or less leaves the row empty.
     */
    public void showIndicators(int count, int selected) {
        clearIndicators();
        for (int i = 0; i < count; i++) {
            View imageView = new View(getContext());
            if (i == selected) {
                imageView.setBackground(activeDrawable);
            } else {
                imageView.setBackground(inactiveDrawable);
            }
            addView(imageView, itemParams);
        }
    }

    /**
     * The dot count is kept; as in showIndicators, an out-of-range index leaves every dot
     * inactive.
     */
    public void selectIndicator(int selected) {
        if (getChildCount() <= 0) {
            return;
        }

        for (int i = 0; i < getChildCount(); i++) {
            View imageView = getChildAt(i);
            if (i == selected) {
                imageView.setBackground(activeDrawable);
            } else {
                imageView.setBackground(inactiveDrawable);
            }
        }
    }
}
