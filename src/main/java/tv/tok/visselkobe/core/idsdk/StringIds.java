package tv.tok.visselkobe.core.idsdk;

/**
 * Fields are non-final, so readers see runtime values, not inlined constants.
 */
public final class StringIds {
  public static int stringIdOne = 2131886172;
  public static int stringIdTwo = 2131886510;
  public static int stringIdThree = 2131886729;
}
