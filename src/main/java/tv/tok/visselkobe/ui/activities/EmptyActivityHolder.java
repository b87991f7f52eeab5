/*
 * Declares an empty final class with no fields or methods.
 */
package tv.tok.visselkobe.ui.activities;

public final class EmptyActivityHolder {}
