package tv.tok.visselkobe.feature.license.ui.screen.license;

import dagger.internal.Preconditions;
import provider.ContextSupplier;

public final class LicenseViewModelProvider implements ContextSupplier {
  /**
   * Returns the fully-qualified name of the view model to create.
   */
  public static String provideViewModelClassName() {
    // Exposes the name from LicenseViewModelClass, so only that class holds it.
    return Preconditions.checkNotNullFromProvides(LicenseViewModelClass.getViewModelClassName());
  }
}
