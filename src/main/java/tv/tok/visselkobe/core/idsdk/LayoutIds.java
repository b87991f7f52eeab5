package tv.tok.visselkobe.core.idsdk;

/**
 * Fields are non-final, so readers see runtime values, not inlined constants.
 */
public final class LayoutIds {
  public static int layoutIdOne = 2130903049;
  public static int layoutIdTwo = 2130903050;
}
