package tv.tok.visselkobe;

/**
 * Resource identifiers.
 */
public final class MenuIds {

    /**
     * Not final, so this can't be a switch case label, and a runtime assignment changes what every
     * later read sees.
     */
    public static int menuLowerA = 2131689473;

    public static int largeIcon = R.mipmap.geofence_large_icon;

}
