/*
 * Holds the main screen's string resource ids as static fields, each named after its main_*
 * resource without the prefix.
 */
package resids;

import tv.tok.visselkobe.R;

/**
 * String resources of the main screen (drawer, prompts, page titles).
 */
public final class AppStringIds {
    public static int accountPageTitle = R.string.main_account_page_title;
    public static int appAgreementTitle = R.string.main_app_agreement_title;
    public static int fanClubTitle = R.string.main_fan_club_title;
    /**
     * The three strings of the location permission prompt: its message and the allow and later
     * buttons.
     */
    public static int locationPermissionAllow = R.string.main_location_permission_allow;
    public static int locationPermissionLater = R.string.main_location_permission_later;
    public static int locationPermissionMessage = R.string.main_location_permission_message;
    /**
     * Login and logout labels, plus the title and message of the logout confirmation.
     */
    public static int login = R.string.main_login;
    public static int logout = R.string.main_logout;
    public static int logoutConfirm = R.string.main_logout_confirm;
    public static int logoutConfirmMessage = R.string.main_logout_confirm_message;
    public static int newsTitle = R.string.main_news_title;
    public static int privacyPolicyTitle = R.string.main_privacy_policy_title;
    public static int shareText = R.string.main_share_text;
    /**
     * A format string; check its placeholders in the resource before changing the arguments passed
     * to it.
     */
    public static int versionFormat = R.string.main_version_format;
    public static int videoTitle = R.string.main_video_title;
}
