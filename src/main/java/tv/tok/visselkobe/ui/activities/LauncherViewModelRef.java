/*
 * Supplies the fully qualified class name of LauncherViewModel.
 */
package tv.tok.visselkobe.ui.activities;

public final class LauncherViewModelRef {

  public static String name() {
    return "tv.tok.visselkobe.ui.activities.LauncherViewModel";
  }
}
