package tv.tok.visselkobe.feature.license.ui.screen.libraries;

import dagger.internal.Preconditions;
import provider.ContextSupplier;

public final class LibrariesViewModelProvider implements ContextSupplier {
  /**
   * Returns the fully-qualified name of the view model to create.
   */
  public static String provideViewModelClassName() {
    // Exposes the name from LibrariesViewModelClass, so that class is the only place to change it.
    return Preconditions.checkNotNullFromProvides(LibrariesViewModelClass.getViewModelClassName());
  }
}
