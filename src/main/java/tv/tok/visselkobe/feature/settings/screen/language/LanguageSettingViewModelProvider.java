package tv.tok.visselkobe.feature.settings.screen.language;

import dagger.internal.Preconditions;
import provider.ContextSupplier;

public final class LanguageSettingViewModelProvider implements ContextSupplier {
  /**
   * Returns the fully-qualified name of the view model to create.
   */
  public static String provideViewModelClassName() {
    // Exposes the name from LanguageSettingViewModelClass, so that class is the only place to
    // change it.
    return Preconditions.checkNotNullFromProvides(LanguageSettingViewModelClass.getViewModelClassName());
  }
}
