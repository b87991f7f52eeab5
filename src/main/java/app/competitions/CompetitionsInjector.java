/*
 * Assigns the view model to a fragment's package-visible viewModel field from outside its
 * constructor.
 */
package app.competitions;

import tv.tok.visselkobe.core.ui.AppLanguageMapper;

public final class CompetitionsInjector {

    public static void injectViewModel(CompetitionsFragment target, AppLanguageMapper value) {
        target.viewModel = value;
    }

}
