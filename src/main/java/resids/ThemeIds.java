/*
 * Holds a mutable static integer resource id for a dialog theme.
 */
package resids;

public final class ThemeIds {
  public static int dialogTheme = 2130969036;
}
