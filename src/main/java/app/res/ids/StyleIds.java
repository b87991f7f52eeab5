/*
 * Holds one style identifier in a static, non-final integer field.
 */
package app.res.ids;

public final class StyleIds {

    public static int styleId = 2131951912;
}
