/*
 * Declares a single-method contract for supplying dependencies to a MainActivity.
 */
package tv.tok.visselkobe.ui.activities;

public interface MainActivityInjector {
    void injectInto(tv.tok.visselkobe.ui.activities.MainActivity activity);
}
