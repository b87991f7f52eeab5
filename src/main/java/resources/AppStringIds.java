package resources;

import tv.tok.visselkobe.R;

/**
 * String resource ids the screens read by name.
 */
public final class AppStringIds {
    public static int permission_dialog_title = R.string.push_permission_dialog_title;
    public static int permission_dialog_message = R.string.push_permission_dialog_message;
    public static int permission_dialog_cancel = R.string.push_permission_dialog_cancel;
    public static int permission_dialog_confirm = R.string.push_permission_dialog_confirm;
}
