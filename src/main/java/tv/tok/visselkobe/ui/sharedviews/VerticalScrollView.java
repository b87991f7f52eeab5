/*
 * Extends ScrollView with an optional pass-through mode. While touch traversal is enabled, the
 * view intercepts and consumes a touch only when its raw screen position falls on a visible
 * descendant tagged "alwaysTouchable". Any other touch returns false, so the event goes on to
 * other views. With the mode off it behaves as a plain ScrollView, except that any Throwable from
 * the platform's touch handling is reported as an unhandled event.
 */
package tv.tok.visselkobe.ui.sharedviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {

    private boolean touchTraversable = false;

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Compares raw screen coordinates against each tagged view's on-screen bounds, including the
     * edges. Children that are not VISIBLE are skipped, and later siblings are still checked.
     */
    private boolean hasTouchableChildAt(ViewGroup viewGroup, float touchX, float touchY) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childView = viewGroup.getChildAt(i);
            if (childView.getVisibility() != View.VISIBLE) {
                continue;
            }
            if ("alwaysTouchable".equals(childView.getTag())) {
                int[] childLocation = new int[2];
                // getRawX and getRawY are screen coordinates, so the bounds must come from
                // getLocationOnScreen rather than getLeft or getTop.
                childView.getLocationOnScreen(childLocation);
                int childX = childLocation[0];
                int childY = childLocation[1];
                int childWidth = childView.getWidth();
                int childHeight = childView.getHeight();
                if ((touchX >= childX && touchX <= (childX + childWidth)) &&
                        (touchY >= childY && touchY <= (childY + childHeight))) {
                    return true;
                }
            } else if (childView instanceof ViewGroup && hasTouchableChildAt((ViewGroup) childView, touchX, touchY)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When traversal is on and the touch misses every tagged view, super is not called, so the
        // ScrollView never starts a drag from this event.
        return (!touchTraversable || hasTouchableChildAt(this, ev.getRawX(), ev.getRawY())) && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false for a down event means the rest of that gesture is not delivered here.
        if (touchTraversable && !hasTouchableChildAt(this, ev.getRawX(), ev.getRawY())) {
            return false;
        }
        // Any failure inside the platform handler is treated as "not handled" instead of
        // propagating.
        try {
            return super.onTouchEvent(ev);
        } catch (Throwable th) {
            return false;
        }
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
    }

    public void setOnScrollListener(OnScrollListener listener) {
    }

    public void setTouchTraversable(boolean traversable) {
        touchTraversable = traversable;
    }

    public interface OnScrollListener {
    }
}
