/*
 * Adds nothing to ResourceUtils; its static helpers can also be reached under this name.
 */
package tv.tok.visselkobe.utils;

public class AppUtils extends ResourceUtils {
}
