/*
 * Static factory around the NotificationChannel constructor. NotificationChannel exists only from
 * API 26, so callers must check the SDK level before calling create.
 */
package com.google.android.gms.common;

import android.app.NotificationChannel;

/**
 * The app's notification channel factory (API 26 and later), used by its notification helpers.
 */
public final class NotificationChannels {

    private NotificationChannels() {}

    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
