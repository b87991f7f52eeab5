/*
 * Declares no members, and being final it cannot be subclassed.
 */
package tv.tok.visselkobe.ui.sharedviews;

public final class SharedViewConstants {
}
