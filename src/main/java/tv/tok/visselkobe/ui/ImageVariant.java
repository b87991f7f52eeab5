/*
 * Maps screen density to an image size: high density gives LARGE, low density gives SMALL, and
 * every other density gives MEDIUM.
 */
package tv.tok.visselkobe.ui;

import android.content.Context;
import android.util.DisplayMetrics;

public enum ImageVariant {
  SMALL,
  MEDIUM,
  LARGE;


  public static ImageVariant pick(Context context) {
    int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
    switch (densityDpi) {
      case DisplayMetrics.DENSITY_HIGH: return LARGE;
      case DisplayMetrics.DENSITY_LOW: return SMALL;
      default: return MEDIUM;
    }
  }
}
