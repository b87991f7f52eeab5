/*
 * A component implements this to inject dependencies into a MatchActivity.
 */
package tv.tok.visselkobe.ui.activities;

public interface MatchActivityInjector {
    void inject(MatchActivity activity);
}
