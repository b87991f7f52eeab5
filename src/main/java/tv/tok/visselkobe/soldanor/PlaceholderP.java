/*
 * Declares an empty final class with no fields or methods.
 */
package tv.tok.visselkobe.soldanor;

public final class PlaceholderP {}
