/*
 * Exposes the relaxed_ssl boolean resource id through a static field.
 */
package tv.tok.visselkobe;

/**
 * Resource identifiers.
 */
public final class BoolResources {

    public static int relaxedSsl = R.bool.relaxed_ssl;
}
