package res;

import tv.tok.visselkobe.R;

/**
 * String resources of the match screens.
 */
public final class AppStringIds {

    public static int matches_to_be_determined = R.string.matches_to_be_determined;
    public static int matchAreaTitle = R.string.match_area_title;
    public static int matchTimeFormat = R.string.match_time_format;
    public static int matchDateFormat = R.string.match_date_format;
    public static int offsetTimeFormat = R.string.offset_time_format;
    public static int timeTbd = R.string.time_tbd;
    public static int offsetTimeLabel = R.string.offset_time_label;
    public static int networkErrorMessage = R.string.request_error_network;
    public static int unknownErrorMessage = R.string.request_error_unknown;
    public static int negativeButtonLabel = R.string.request_error_cancel;
    public static int positiveButtonLabel = R.string.request_error_retry;
    public static int maintenanceButtonLabel = R.string.request_error_maintenance_ok;
    public static int male = R.string.visitor_male;
    public static int female = R.string.visitor_female;
    public static int ok = R.string.ticket_ok;
    public static int cancel = R.string.ticket_cancel;
    public static int errorRequired = R.string.visitor_error_required;
    public static int errorInvalidEmail = R.string.visitor_error_email;
    public static int visitorInfoSendSuccess = R.string.visitor_send_success;
    public static int yearTitle = R.string.mypage_year_title;
}
