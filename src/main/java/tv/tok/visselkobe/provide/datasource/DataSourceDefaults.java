package tv.tok.visselkobe.provide.datasource;

/**
 * Holds one public static int resource id that can be read and reassigned.
 */
public final class DataSourceDefaults {
    public static int placeholderResId = 2131820544;
}
