/*
 * Exposes ViewModelModule's ClearableLifecycle as a RetainedLifecycle, passed through Dagger's
 * null check for provided values.
 */
package hilt;

import provider.ContextSupplier;
import retained.RetainedLifecycle;

public final class ViewModelComponentFactory implements ContextSupplier {
  public static RetainedLifecycle provideComponentBuilder() {
    return dagger.internal.Preconditions.checkNotNullFromProvides(HiltViewModelComponentManager.ViewModelModule.createBuilder());
  }
}
