/*
 * Holds six drawable resource identifiers as static, non-final integer fields, so any code can
 * read or reassign them.
 */
package app.res.drawables;

public final class DrawableIds {

    public static int iconPlay = 2130837507;
    public static int iconPause = 2130837508;
    public static int iconNext = 2130837509;
    public static int iconPrevious = 2130837510;
    public static int iconBadge = 2130837513;
    public static int iconPlaceholder = 2130837514;
}
