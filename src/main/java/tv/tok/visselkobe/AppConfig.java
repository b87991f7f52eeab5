/*
 * Reads the app title, subtitle, push server URL, adapter string and an enabled flag from Android
 * resources into a holder with no setters. The constructor is private, so fromContext is the only
 * way to build one. Each call to fromContext reads the resources again, and the getters return the
 * stored values unchanged.
 */
package tv.tok.visselkobe;

import android.content.Context;

public class AppConfig {
    private String appTitle;
    private String appSubtitle;
    private boolean enabled;
    private String pushServerUrl;
    private String adapter;

    private AppConfig() {
    }

    public static AppConfig fromContext(Context context) {
        AppConfig config = new AppConfig();
        config.appTitle = context.getString(ThemeIds.appTitle);
        config.appSubtitle = context.getString(ThemeIds.appSubtitle);
        config.enabled = context.getResources().getBoolean(DimenIds.enabled);
        config.pushServerUrl = context.getString(ThemeIds.pushServerUrl);
        config.adapter = context.getString(ThemeIds.adapter);
        return config;
    }

    public String getAppSubtitle() {
        return appSubtitle;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public String getPushServerUrl() {
        return pushServerUrl;
    }

    public String getAdapter() {
        return adapter;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
