/*
 * Static string resource ids of two dialogs: a confirmation with title, message and two buttons,
 * and an update prompt with positive and negative buttons.
 */
package strings;

import tv.tok.visselkobe.R;

/**
 * String resources of the splash screen's dialogs.
 */
public final class AppStringIds {
    public static int confirmTitle = R.string.root_confirm_title;
    public static int confirmMessage = R.string.root_confirm_message;
    public static int confirmPositive = R.string.root_confirm_positive;
    public static int confirmNegative = R.string.root_confirm_negative;
    public static int updatePositive = R.string.update_positive;
    public static int updateNegative = R.string.update_negative;
}
