package tv.tok.visselkobe.soldanor;

/**
 * An empty holder class.
 */
public final class EmptyHolderR
{}
