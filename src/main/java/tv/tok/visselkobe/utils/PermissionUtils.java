/*
 * Wraps the AndroidX Activity Result API for runtime permission checks and requests. The register
 * methods create launchers that callers keep and launch later. requestPermissionWithCallback
 * registers and launches in one step, and requestPermission does the same without reporting the
 * result. All registration is bound by the library rule that it must happen before the activity
 * reaches STARTED.
 */
package tv.tok.visselkobe.utils;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import java.util.Map;

import org.jetbrains.annotations.Contract;

public class PermissionUtils {

    public static boolean hasPermission(FragmentActivity activity, String permissionType) {
        // Any state other than PERMISSION_GRANTED, including denied, yields false.
        return androidx.core.content.ContextCompat.checkSelfPermission(activity, permissionType) ==
                PackageManager.PERMISSION_GRANTED;
    }

    private static void deliverResult(ActivityResultCallback<Boolean> callback, Boolean result) {
        // A null callback, as passed by requestPermission, drops the result silently.
        if (callback != null) {
            callback.onActivityResult(result);
        }
    }

    public static void requestPermissionWithCallback(FragmentActivity activity, String permission,
                                                     ActivityResultCallback<Boolean> callback) {
        // A new launcher is registered on every call, so calling this after onStart hits the
        // library's IllegalStateException for late registration.
        ActivityResultLauncher<String> request =
                registerPermission(activity, isGranted -> deliverResult(callback, isGranted));
        request.launch(permission);
    }

    @Contract("_, _ -> new")
    public static ActivityResultLauncher<String[]> registerMultiplePermissions(FragmentActivity activity,
            ActivityResultCallback<Map<String, Boolean>> callback) {
        return activity.registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), callback);
    }

    @Contract("_, _ -> new")
    public static ActivityResultLauncher<String> registerPermission(FragmentActivity activity,
            ActivityResultCallback<Boolean> callback) {
        return activity.registerForActivityResult(
                new ActivityResultContracts.RequestPermission(), callback);
    }

    public static void requestPermission(FragmentActivity activity, String permission) {
        requestPermissionWithCallback(activity, permission, null);
    }

}
