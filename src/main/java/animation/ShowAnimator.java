/*
 * Plays an animation resource on a view and makes the view visible as soon as the animation
 * starts, unless reversed is set.
 */
package animation;

import android.view.View;

public class ShowAnimator extends ResourceAnimator {

    public ShowAnimator(final View view, final int animationRes) {

        super(view, animationRes);

        final ShowAnimator animator = this;

        addStartListener((AnimationStartListener) viewAnimator -> animator.showWhenStarted(viewAnimator));

    }

    private void showWhenStarted(final ViewAnimator viewAnimator) {
        if (!reversed) view.setVisibility(View.VISIBLE);
    }

}
