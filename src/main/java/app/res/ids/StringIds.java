/*
 * Holds two string identifiers as static, non-final integer fields.
 */
package app.res.ids;

public final class StringIds {

    public static int titleId = 2131099762;

    public static int subtitleId = 2131099763;
}
