/*
 * Exposes the matchProgramTitle string resource id through a static field.
 */
package tv.tok.visselkobe;

/**
 * String resources.
 */
public final class Strings {

    public static int matchProgramTitle = R.string.matchProgramTitle;
}
