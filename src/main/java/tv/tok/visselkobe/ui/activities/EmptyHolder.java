/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package tv.tok.visselkobe.ui.activities;

public final class EmptyHolder {}
