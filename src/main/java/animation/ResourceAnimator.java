/*
 * Loads an animation from a resource on each start, applies any duration or interpolator set on
 * the base class, and plays it on the view, passing its start and end callbacks on to the
 * registered listeners.
 */
package animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class ResourceAnimator extends ViewAnimator {

    private int animationRes;
    private Animation animation;
    boolean reversed;

    ResourceAnimator(final View view, final int animationRes) {
        super(view);
        this.animationRes = animationRes;
    }

    public void start() {

        reversed = false;
        // A new Animation is loaded on every call, so the overrides and the listener below apply
        // to this run only.
        animation = AnimationUtils.loadAnimation(view.getContext(), animationRes);

        // Zero or less keeps the duration from the resource.
        if (duration > 0) {
            animation.setDuration(duration);
        }

        if (interpolator != null) {
            animation.setInterpolator(interpolator);
        }

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                notifyStart();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                notifyEnd(reversed);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });

        view.startAnimation(animation);

    }

}
