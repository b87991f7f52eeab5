/*
 * Returns the LauncherViewModel class name from LauncherViewModelRef after Dagger's not-null check
 * for provided values.
 */
package tv.tok.visselkobe.ui.activities;

import dagger.internal.Preconditions;
import provider.ContextSupplier;

public final class MainViewModelKeys implements ContextSupplier {

  public static String name() {
    return Preconditions.checkNotNullFromProvides(LauncherViewModelRef.name());
  }
}
