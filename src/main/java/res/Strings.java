/*
 * Exposes the resource ids of the fan zone and wallpaper titles.
 */
package res;

import tv.tok.visselkobe.R;

public final class Strings {

    public static int fanZoneTitle = R.string.fan_zone_title;
    public static int wallpaperTitle = R.string.wallpaper_title;
}
