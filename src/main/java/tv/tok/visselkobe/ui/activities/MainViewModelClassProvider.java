package tv.tok.visselkobe.ui.activities;

import di.ProviderFactory;

public final class MainViewModelClassProvider implements ProviderFactory {
    public static String getClassName() {
        // Passes the view-model class name through d_2.d and returns the result.
        return dagger.internal.d_2.d(MainViewModelNames.mainViewModelClassName());
    }
}
