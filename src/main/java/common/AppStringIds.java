/*
 * The fields are non-final, so any code may reassign them before a dialog reads them; they start
 * as the stamp strings.
 */
package common;

import tv.tok.visselkobe.R;

/**
 * String resources of the stamp reward dialogs' buttons.
 */
public final class AppStringIds {
    public static int alertPositiveLabel = R.string.stamp_alert_ok;
    public static int confirmPositiveLabel = R.string.stamp_confirm_use;
    public static int confirmNegativeLabel = R.string.stamp_confirm_cancel;
}
