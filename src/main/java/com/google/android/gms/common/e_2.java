package com.google.android.gms.common;

import android.app.NotificationChannel;

/**
 * The app's notification channel factory (API 26 and later), used by its notification helpers.
 */
public final class e_2 {

    private e_2() {}

    public static NotificationChannel a(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
