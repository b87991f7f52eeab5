package tv.tok.visselkobe.ui.activities;

import dagger.internal.Preconditions;
import provider.ContextSupplier;

public final class MainViewModelClassProvider implements ContextSupplier {
    public static String getClassName() {
        // Passes the view-model class name through Dagger's null check and returns the result.
        return Preconditions.checkNotNullFromProvides(MainViewModelNames.mainViewModelClassName());
    }
}
