package tv.tok.visselkobe.feature.license.ui.screen.libraries;

public final class LibrariesViewModelClass {
  /**
   * The fully-qualified name of the view model to create.
   */
  public static String getViewModelClassName() {
    // Must match the view model's real class name; renaming it won't update this.
    return "tv.tok.visselkobe.feature.license.ui.screen.libraries.LibrariesViewModel";
  }
}
