/*
 * Lets the injector set the package-private navigator field of a MatchAreaFragment.
 */
package app.match;

import tv.tok.visselkobe.core.ui.AppLanguageMapper;

public final class MatchAreaInjections {
    public static void setNavigator(MatchAreaFragment fragment, AppLanguageMapper navigator) {
        fragment.navigator = navigator;
    }
}
