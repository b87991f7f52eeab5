/*
 * Holds three view identifiers as static, non-final integer fields.
 */
package app.res.drawables;

public final class ViewIds {

    public static int playerView = 2131296618;

    public static int titleView = 2131297094;

    public static int badgeView = 2131297284;
}
