/*
 * Holds two ids as mutable static ints, set in the static initializer.
 */
package tv.tok.visselkobe;

public final class DrawableIds2 {
  public static int drawableIconPrimary;

  public static int drawableIconSecondary;

  static {
    drawableIconPrimary = 2130837511;
    drawableIconSecondary = 2130837512;
  }
}
