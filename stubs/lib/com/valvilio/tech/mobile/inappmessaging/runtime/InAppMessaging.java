// Plain stand-in for the vendor in-app messaging SDK, which can't be had. It holds only the members
// the app calls (init, instance, registerPreference, register/unregisterMessageDisplayActivity) and
// keeps what it is handed so a run can see it; it fetches and shows no messages.
package com.valvilio.tech.mobile.inappmessaging.runtime;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.function.Consumer;

public final class InAppMessaging {

    /** What the SDK asks the app about its user. */
    public interface UserInfoProvider {
        String provideUserId();
    }

    private static InAppMessaging instance;

    private UserInfoProvider preference;
    private WeakReference<Activity> displayActivity = new WeakReference<>(null);

    private InAppMessaging() {
    }

    /** Sets the SDK up; reports a failure to onError and returns whether it is ready. */
    public static synchronized boolean init(Context context, Consumer<Exception> onError) {
        if (instance == null) {
            instance = new InAppMessaging();
        }
        return true;
    }

    public static synchronized InAppMessaging instance() {
        if (instance == null) {
            throw new IllegalStateException("InAppMessaging.init was not called");
        }
        return instance;
    }

    public void registerPreference(UserInfoProvider preference) {
        this.preference = preference;
    }

    public UserInfoProvider getPreference() {
        return preference;
    }

    public void registerMessageDisplayActivity(Activity activity) {
        displayActivity = new WeakReference<>(activity);
    }

    public void unregisterMessageDisplayActivity() {
        displayActivity = new WeakReference<>(null);
    }

    /** The activity messages would be shown over, or null when none is registered. */
    public Activity getDisplayActivity() {
        return displayActivity.get();
    }
}
