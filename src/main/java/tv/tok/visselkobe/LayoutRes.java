package tv.tok.visselkobe;

/**
 * Layout resources.
 */
public final class LayoutRes {

    public static int constraintCard = R.layout.constraint_card;
}
