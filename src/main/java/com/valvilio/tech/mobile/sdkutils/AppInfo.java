/*
 * Reads the host app's label and version name once, when the class loads, through a reflective
 * lookup of the current Application. If no Application is found, the name stays empty and the
 * version null. If only the label or package lookup fails, the package name is kept as the name.
 */
package com.valvilio.tech.mobile.sdkutils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

/**
 * Name and version of the host app, read once from the running application.
 */
public final class AppInfo {

    /**
     * Created during class initialization, so every caller sees the values read the first time
     * AppInfo was touched.
     */
    public static final AppInfo instance = new AppInfo(currentApplication());

    private final String name;
    private final String version;

    private AppInfo(Application app) {
        String appName = "";
        String appVersion = null;
        if (app != null) {
            appName = app.getPackageName();
            try {
                ApplicationInfo info = app.getApplicationInfo();
                // If getPackageInfo below throws after this line succeeds, the label is kept and
                // only the version stays null.
                appName = String.valueOf(app.getPackageManager().getApplicationLabel(info));
                PackageInfo pkg = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
                appVersion = pkg.versionName;
            } catch (Exception ignored) {
                // the name stays the package name and the version unknown
            }
        }
        name = appName;
        version = appVersion;
    }

    public static AppInfo getInstance() {
        return instance;
    }

    public String getName() {
        return name;
    }

    /** Null when the app declares no version name. */
    public String getVersion() {
        return version;
    }

    @SuppressLint("PrivateApi")
    private static Application currentApplication() {
        try {
            // Reflection on the framework's ActivityThread, called statically; any failure, or a
            // null result, leaves the name empty.
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
