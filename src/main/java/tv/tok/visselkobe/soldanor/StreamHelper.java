/*
 * Final class with no members; it declares no methods.
 */
package tv.tok.visselkobe.soldanor;

public final class StreamHelper {
}
