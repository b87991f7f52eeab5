package tv.tok.visselkobe;

/**
 * Resource identifiers.
 */
public final class LayoutIds {

    /**
     * Not final, so these are not compile-time constants: they can't be switch case labels, and
     * any runtime assignment changes every later read.
     */
    public static int layoutLowerA = 2130903054;
    public static int layoutLowerB = 2130903056;

}
