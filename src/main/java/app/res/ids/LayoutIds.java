/*
 * Holds one layout identifier in a static, non-final integer field.
 */
package app.res.ids;

public final class LayoutIds {

    public static int layoutId = 2130968770;
}
