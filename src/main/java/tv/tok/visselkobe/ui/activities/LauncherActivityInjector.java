/*
 * A component implements this to inject dependencies into a LauncherActivity.
 */
package tv.tok.visselkobe.ui.activities;

public interface LauncherActivityInjector {
    void inject(LauncherActivity activity);
}
