package hilt;

import providers.ContextSupplier;
import retained.RetainedLifecycle;

public final class ViewModelComponentFactory implements ContextSupplier {
  public static RetainedLifecycle provideComponentBuilder() {
    // Each call starts from a new ClearableLifecycle.
    return dagger.internal.d_2.d(HiltViewModelComponentManager.ViewModelModule.createBuilder());
  }
}
