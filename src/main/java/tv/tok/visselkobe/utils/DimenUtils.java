/*
 * Converts dp to pixels by the display density and reads the screen size in pixels. The other
 * names forward to dpToPx or screenWidthPx, so changing those changes all of them.
 */
package tv.tok.visselkobe.utils;

import android.content.Context;

/**
 * Density and screen size conversions.
 */
public final class DimenUtils {
    private DimenUtils() {
    }

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 10dp at density 1.5 is 15.0, giving 15, and 3dp at 1.5 is
        // 4.5, giving 5.
        return Math.round(dpToPx(context, (float) dp));
    }

    public static float toPixels(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int toPx(Context context, int dp) {
        return dpToPx(context, dp);
    }

    /** Whole pixels, the fraction dropped. */
    public static int dpToPxInt(Context context, float dp) {
        // 3dp at density 1.5 gives 4 here, against 5 from the int dpToPx.
        return (int) dpToPx(context, dp);
    }

    public static int screenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int screenWidthPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidth(Context context) {
        return screenWidthPx(context);
    }
}
