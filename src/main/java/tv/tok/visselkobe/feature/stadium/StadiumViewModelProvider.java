package tv.tok.visselkobe.feature.stadium;

import dagger.internal.Preconditions;
import provider.ContextSupplier;

public final class StadiumViewModelProvider implements ContextSupplier {
  /**
   * Returns the fully-qualified name of the view model to create.
   */
  public static String provideViewModelClassName() {
    // Exposes the name from StadiumViewModelClass, so only that class holds it.
    return Preconditions.checkNotNullFromProvides(StadiumViewModelClass.getViewModelClassName());
  }
}
