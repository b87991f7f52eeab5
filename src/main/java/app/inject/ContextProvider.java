package app.inject;

import android.content.Context;

import dagger.internal.Preconditions;

import provider.ContextSupplier;

public final class ContextProvider implements ContextSupplier {

  /**
   * Static, and it dereferences the module, so a null instance throws before
   * Preconditions.checkNotNullFromProvides runs.
   */
  public static Context provideContext(ApplicationModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.getContext());
  }
}
