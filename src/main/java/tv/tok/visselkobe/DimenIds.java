/*
 * Holds two fixed integer resource ids as reassignable public static fields.
 */
package tv.tok.visselkobe;

/**
 * Resource identifiers.
 */
public final class DimenIds {

    public static int enabled = 2131034116;
    public static int allowSslErrors = 2131034120;
}
