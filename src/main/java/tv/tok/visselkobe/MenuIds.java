/*
 * Holds two image ids, one a fixed literal and one read from R.mipmap.
 */
package tv.tok.visselkobe;

/**
 * Resource identifiers.
 */
public final class MenuIds {

    public static int largeIcon = 2131689473;
    public static int appLogo = R.mipmap.app_logo;
}
