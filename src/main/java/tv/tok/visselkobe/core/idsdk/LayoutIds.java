/*
 * Exposes four mutable static ints: two fixed numbers and two string-array ids taken from R.
 */
package tv.tok.visselkobe.core.idsdk;

import tv.tok.visselkobe.R;

public final class LayoutIds {
  public static int layoutIdOne = 2130903049;
  public static int layoutIdTwo = 2130903050;
  public static int exchangeTokenScopes = R.array.idsdk_allowed_environments;
  public static int raeScopes = R.array.idsdk_allowed_scopes;
}
