/*
 * Plays an animation resource on a view, then makes the view invisible when the animation ends,
 * unless the end is reported as reversed.
 */
package animation;

import android.view.View;

public class HideAnimator extends ResourceAnimator {

    public HideAnimator(final View view, final int animationRes) {

        super(view, animationRes);

        final HideAnimator animator = this;

        addEndListener((AnimationEndListener) (viewAnimator, wasReversed) -> animator.hideWhenEnded(viewAnimator, wasReversed));

    }

    private void hideWhenEnded(final ViewAnimator viewAnimator, final boolean wasReversed) {
        if (!wasReversed) view.setVisibility(View.INVISIBLE);
    }

}
