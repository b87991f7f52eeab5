/*
 * Base for view animations: it holds the target view, optional duration and interpolator
 * overrides, and the start and end listener lists that subclasses fire through notifyStart and
 * notifyEnd. Listeners run in the order they were added.
 */
package animation;

import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewAnimator {

    public interface AnimationStartListener {
        void onStart(final ViewAnimator viewAnimator);
    }

    public interface AnimationEndListener {
        void onEnd(final ViewAnimator viewAnimator, final boolean wasReversed);
    }

    private final List<AnimationStartListener> startListeners = new ArrayList<>();
    private final List<Object> pendingObjects = new ArrayList<>();
    private final List<AnimationEndListener> endListeners = new ArrayList<>();

    View view;

    ViewAnimator(final View view) {
        this.view = view;
    }

    /**
     * Returns this so that calls can be chained.
     */
    public ViewAnimator addEndListener(final AnimationEndListener listener) {
        // Adding and notifying lock the same list, so a listener cannot be added while a
        // notification loop is iterating that list.
        synchronized (endListeners) {
            endListeners.add(listener);
            return this;
        }
    }

    public ViewAnimator addStartListener(final AnimationStartListener listener) {
        synchronized (startListeners) {
            startListeners.add(listener);
            return this;
        }
    }

    /**
     * Zero means no override; ResourceAnimator applies only a positive value.
     */
    long duration = 0;
    /**
     * Null keeps the interpolator defined in the animation resource.
     */
    Interpolator interpolator = null;

    /**
     * Passes the reversed flag from the subclass through to every end listener.
     */
    void notifyEnd(final boolean wasReversed) {
        synchronized (endListeners) {
            for (final AnimationEndListener listener : endListeners) {
                listener.onEnd(this, wasReversed);
            }
        }
    }

    void notifyStart() {
        synchronized (startListeners) {
            for (final AnimationStartListener listener : startListeners) {
                listener.onStart(this);
            }
        }
    }

}
