/*
 * Exposes the key_part array resource id through a static field.
 */
package tv.tok.visselkobe;

/**
 * Resource identifiers.
 */
public final class ArrayResources {

    public static int keyPart = R.array.key_part;
}
