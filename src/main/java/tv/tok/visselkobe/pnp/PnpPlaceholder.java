package tv.tok.visselkobe.pnp;

/**
 * Declares an empty final class with no fields or methods.
 */
public final class PnpPlaceholder {}
