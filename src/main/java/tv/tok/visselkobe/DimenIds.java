package tv.tok.visselkobe;

/**
 * Resource identifiers.
 */
public final class DimenIds {

    /**
     * Not final, so these can't be switch case labels, and a runtime assignment changes what every
     * later read sees.
     */
    public static int dimenLowerA = 2131034116;
    public static int dimenLowerB = 2131034120;
    public static int enabled = R.bool.enabled;
    public static int allowSslErrors = R.bool.allowSslErrors;
}
