/*
 * Static string resource ids of the sign-in error UI: the dialog message, the toast message, and
 * the login, retry and cancel buttons, each a login_error_* resource.
 */
package tv.tok.visselkobe.core.idsdk;

import tv.tok.visselkobe.R;

/**
 * String resources of the sign-in error dialog and toast.
 */
public final class AppStringIds {

    public static int errorDialogMessage = R.string.login_error_dialog_message;
    public static int errorToastMessage = R.string.login_error_toast_message;
    public static int loginButton = R.string.login_error_login;
    public static int retryButton = R.string.login_error_retry;
    public static int cancelButton = R.string.login_error_cancel;
}
