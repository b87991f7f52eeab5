/*
 * Declares an empty final class with no members or behavior.
 */
package tv.tok.visselkobe;

public final class EmptyMarkerJ {

}
