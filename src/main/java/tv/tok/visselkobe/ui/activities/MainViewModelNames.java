/*
 * Returns the fully qualified main view-model class name as a fixed string.
 */
package tv.tok.visselkobe.ui.activities;

public final class MainViewModelNames {
    public static String mainViewModelClassName() {
        return "tv.tok.visselkobe.ui.activities.MainViewModel";
    }
}
