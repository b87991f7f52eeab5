package tv.tok.visselkobe.utils;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels of the context's display.
 */
public class DimenUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
