/*
 * Final class with no members; it declares no constants.
 */
package tv.tok.visselkobe.feature.bridge;

public final class BridgeConstants {
}
