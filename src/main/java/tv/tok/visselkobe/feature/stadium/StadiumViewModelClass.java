package tv.tok.visselkobe.feature.stadium;

public final class StadiumViewModelClass {
  /**
   * The fully-qualified name of the view model to create.
   */
  public static String getViewModelClassName() {
    // Must match the view model's real class name; renaming it won't update this.
    return "tv.tok.visselkobe.feature.stadium.StadiumViewModel";
  }
}
