/*
 * Static wrappers over ContextCompat for colours and drawables, and a package check based on
 * PackageManager.
 */
package tv.tok.visselkobe.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Resource and package look-ups for views.
 */
public class ResourceUtils {

    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    /** True when the package with this name is installed. */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra details. On Android 11 and later, a package hidden by
            // package visibility rules also reads as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
