/*
 * Adapts a no-argument Runnable to a view's click listener; the clicked view is ignored, and each
 * call replaces any earlier listener on that view.
 */
package tv.tok.visselkobe.ui.activities;

import android.view.View;

/**
 * Click handling for views whose handler needs no view argument.
 */
final class ViewClicks {

    private ViewClicks() {
    }

    static void setOnClick(View view, Runnable onClick) {
        view.setOnClickListener(clicked -> onClick.run());
    }
}
