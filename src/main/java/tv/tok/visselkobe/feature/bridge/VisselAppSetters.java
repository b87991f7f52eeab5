/*
 * Static setters that assign the appScope, mapper and usecaseProvider fields of the VisselApp
 * passed as $this, storing each value as given, null included.
 */
package tv.tok.visselkobe.feature.bridge;

import kotlinx.coroutines.CoroutineScope;

import di.usecase.UseCaseFactory;
import tv.tok.visselkobe.core.ui.AppLanguageMapper;

public final class VisselAppSetters {
  public static void setAppScope(VisselApp $this,
      CoroutineScope scope) {
    $this.appScope = scope;
  }

  public static void setMapper(VisselApp $this, AppLanguageMapper mapper) {
    $this.mapper = mapper;
  }

  public static void setUsecaseProvider(VisselApp $this, UseCaseFactory useCaseFactory) {
    $this.usecaseProvider = useCaseFactory;
  }
}
