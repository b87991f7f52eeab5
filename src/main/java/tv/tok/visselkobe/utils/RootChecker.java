/*
 * A singleton with no state. isRooted checks the build tags first and then probes a fixed list of
 * file paths, stopping at the first hit. checkAsync runs the same check on a new thread and posts
 * the answer to the main looper.
 */
package tv.tok.visselkobe.utils;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Consumer;

import java.io.File;

/**
 * Tells whether the device is rooted: a build signed with test keys, or an su binary in one of the
 * system's binary folders.
 */
public final class RootChecker {

    /**
     * Checked in order, and the first path that exists ends the search; the last entry is an app
     * package file rather than a binary.
     */
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/su/bin/su", "/system/app/Superuser.apk"};

    private static final RootChecker INSTANCE = new RootChecker();

    private RootChecker() {
    }

    public static RootChecker getInstance() {
        return INSTANCE;
    }

    public boolean isRooted() {
        String tags = Build.TAGS;
        // Build.TAGS may be null, hence the check; tags containing test-keys count as rooted
        // without touching the file system.
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            // These checks touch the disk, which is why checkAsync runs them off the main thread.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** Checks off the main thread and hands the answer to callback on the main thread. */
    public void checkAsync(Consumer<Boolean> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        // A new thread for each call, with nothing cached, so every call repeats the checks.
        new Thread(() -> {
            boolean rooted = isRooted();
            // callback runs on the main looper even when checkAsync was called from another
            // thread.
            main.post(() -> callback.accept(rooted));
        }, "RootChecker").start();
    }
}
