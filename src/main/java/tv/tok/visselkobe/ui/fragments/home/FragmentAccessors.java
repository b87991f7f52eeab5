/*
 * Assigns the given AppLanguageMapper straight to HomeFragment's observable field, with no null
 * check and no other side effect.
 */
package tv.tok.visselkobe.ui.fragments.home;

import tv.tok.visselkobe.core.ui.AppLanguageMapper;

// Sets injected fields on HomeFragment.
public final class FragmentAccessors {
    public static void setObservable(HomeFragment owner,
            AppLanguageMapper observable) {
        owner.observable = observable;
    }

}
