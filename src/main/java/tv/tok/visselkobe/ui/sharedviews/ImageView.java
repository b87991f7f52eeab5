/*
 * An AppCompat image view that can tint its image by multiplying with a color and can dim itself
 * while pressed. Both effects come from optional XML attributes read in init. The pressed alpha is
 * used only when it lies in 0..1, so the default of -1 turns the effect off. setImageResource
 * loads through ResourceUtils, and an id of 0 clears the image.
 */
package tv.tok.visselkobe.ui.sharedviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import tv.tok.visselkobe.AttrIds;
import tv.tok.visselkobe.utils.ResourceUtils;

public class ImageView extends AppCompatImageView {

    private float normalAlpha = 1;
    /**
     * -1 marks the press effect as off.
     */
    private float pressedAlpha = -1;

    /**
     * This constructor skips init, so such a view has no tint and no press effect unless they are
     * set in code.
     */
    public ImageView(Context context) {
        super(context);
    }

    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.buttonValues);
        if (a.hasValue(AttrIds.normalColor)) {
            int normalColor = a.getColor(AttrIds.normalColor, 0);
            // MULTIPLY scales each channel by the color, so white areas take the color and black
            // areas stay black.
            setColorFilter(new PorterDuffColorFilter(normalColor, PorterDuff.Mode.MULTIPLY));
        }
        if (a.hasValue(AttrIds.pressedAlpha)) {
            pressedAlpha = a.getFloat(AttrIds.pressedAlpha, -1);
        }
        a.recycle();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (pressedAlpha >= 0 && pressedAlpha <= 1) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // The alpha is saved at press time so release restores whatever it was before:
                    // at alpha 0.8 with pressedAlpha 0.5, the view shows 0.5 while held and
                    // returns to 0.8 on up or cancel.
                    normalAlpha = getAlpha();
                    setAlpha(pressedAlpha);
                    break;
                case MotionEvent.ACTION_UP:
                    setAlpha(normalAlpha);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    setAlpha(normalAlpha);
                    break;
            }
        }
        // Every event is passed on, so clicks still work whether or not the press effect is on.
        return super.dispatchTouchEvent(event);
    }

    public void setAppColorFilter(int color) {
        setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
    }

    @Override
    public void setImageResource(int resourceId) {
        // Id 0 clears the image instead of looking up a resource.
        if(resourceId == 0) {
            setImageDrawable(null);
        } else {
            setImageDrawable(ResourceUtils.getDrawable(getContext(), resourceId));
        }
    }
}
