/*
 * Exposes the four tab and link titles as static fields, each pointing at the *_title resource of
 * the same name.
 */
package resources;

import tv.tok.visselkobe.R;

/**
 * Titles of the match screen's tabs and links.
 */
public final class CoreStrings {

    public static int broadcastTitle = R.string.broadcast_title;
    public static int lineupsTitle = R.string.lineups_title;
    public static int commentaryTitle = R.string.commentary_title;
    public static int reportTitle = R.string.report_title;
}
