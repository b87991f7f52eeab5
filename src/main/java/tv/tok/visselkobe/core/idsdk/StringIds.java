package tv.tok.visselkobe.core.idsdk;

import tv.tok.visselkobe.R;

/**
 * Exposes six mutable static ints: three fixed numbers and three string ids taken from R.
 */
public final class StringIds {
  public static int stringIdOne = 2131886172;
  public static int stringIdTwo = 2131886510;
  public static int stringIdThree = 2131886729;
  public static int raeEnvironmentUrl = R.string.idsdk_login_title;
  public static int signInServiceUrl = R.string.idsdk_login_subtitle;
  public static int memberInfoBaseUrl = R.string.idsdk_logout_label;
}
