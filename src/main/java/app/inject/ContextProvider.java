package app.inject;

import android.content.Context;

import dagger.internal.Preconditions;

import provider.ContextSupplier;

public final class ContextProvider implements ContextSupplier {

  /**
   * Static, and it dereferences the module, so a null instance throws before d_2.d runs.
   */
  public static Context provideContext(ApplicationModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.getContext());
  }
}
