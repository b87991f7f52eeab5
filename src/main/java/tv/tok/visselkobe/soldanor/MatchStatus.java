/*
 * Classifies match status strings without regard to case, and maps them to localized display text
 * through theme string ids.
 */
package tv.tok.visselkobe.soldanor;

import android.content.Context;

import tv.tok.visselkobe.ThemeIds;

public class MatchStatus
{
    /**
     * Calling equalsIgnoreCase on the constant makes a null status simply give false, with no
     * exception.
     */
    public static boolean isPreMatch(String str) { return "PRE-MATCH".equalsIgnoreCase(str); }
    public static boolean isLive(String str) { return "LIVE".equalsIgnoreCase(str); }
    public static boolean isHalfTime(String str) { return "HALF-TIME".equalsIgnoreCase(str); }
    public static boolean isFull(String str) { return "FULL".equalsIgnoreCase(str); }
    public static boolean isAbandoned(String str) { return "ABANDONED".equalsIgnoreCase(str); }
    public static boolean isPostponed(String str) { return "POSTPONED".equalsIgnoreCase(str); }

    /**
     * Checks run in a fixed order. A pre-match, unknown or null status gets an empty string; a
     * status such as "live" in lower case still maps to statusLive.
     */
    public static String statusText(Context context, String status)
    {
        if (isLive(status)) return context.getString(ThemeIds.statusLive);
        if (isHalfTime(status)) return context.getString(ThemeIds.statusHalfTime);
        if (isFull(status)) return context.getString(ThemeIds.statusFull);
        if (isAbandoned(status)) return context.getString(ThemeIds.statusAbandoned);
        if (isPostponed(status)) return context.getString(ThemeIds.statusPostponed);
        return "";
    }
}
