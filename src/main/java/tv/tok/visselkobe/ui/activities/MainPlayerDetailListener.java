/*
 * Holds the MainActivity as a PlayerDetailFragment listener and overrides none of the interface's
 * methods itself.
 */
package tv.tok.visselkobe.ui.activities;

import tv.tok.visselkobe.ui.fragments.playercards.PlayerDetailFragment;

public final class MainPlayerDetailListener implements PlayerDetailFragment.PlayerDetailListener {
    public final MainActivity activity;

    public MainPlayerDetailListener(MainActivity activity) {
        this.activity = activity;
    }
}
