/*
 * Declares an empty final class with no fields or methods.
 */
package tv.tok.visselkobe.ui.fragments.playercards;

public final class PlayerCardsEmptyMarker {}
