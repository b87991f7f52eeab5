/*
 * Maps screen-facing field names to string resource ids in static fields; TicketsFragment reads
 * ticketsTitle from here. Several packages declare a class named AppStringIds, so the import
 * decides which set a caller sees.
 */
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
    /**
     * These five fields use names that differ from their request_error_* resources, so search by
     * resource name when changing the text.
     */
    public static int networkErrorMessage = R.string.request_error_network;
    public static int unknownErrorMessage = R.string.request_error_unknown;
    public static int negativeButtonLabel = R.string.request_error_cancel;
    public static int positiveButtonLabel = R.string.request_error_retry;
    public static int maintenanceButtonLabel = R.string.request_error_maintenance_ok;
    /**
     * Gender labels of the visitor form.
     */
    public static int male = R.string.visitor_male;
    public static int female = R.string.visitor_female;
    public static int ok = R.string.ticket_ok;
    public static int cancel = R.string.ticket_cancel;
    /**
     * Validation messages and the success notice of the visitor form.
     */
    public static int errorRequired = R.string.visitor_error_required;
    public static int errorInvalidEmail = R.string.visitor_error_email;
    public static int visitorInfoSendSuccess = R.string.visitor_send_success;
    public static int goodsTitle = R.string.nav_goods;
    public static int ticketsTitle = R.string.app_bar_tickets;
    /**
     * Ticket transfer, revoke, resale and QR messages; these field names keep the snake_case of
     * their resources, unlike the camelCase fields around them.
     */
    public static int transfer_share_text = R.string.ticket_transfer_share_text;
    public static int transfer_share_subject = R.string.ticket_transfer_share_subject;
    public static int revoke_ticket_confirm_message = R.string.ticket_revoke_confirm_message;
    public static int revoke_ticket_succeeded_message = R.string.ticket_revoke_succeeded_message;
    public static int price_str = R.string.ticket_price;
    public static int ticket_qr_disabled_message = R.string.ticket_qr_disabled_message;
    public static int ticket_qr_resaling_message = R.string.ticket_qr_resaling_message;
    public static int ticket_qr_resale_success_message = R.string.ticket_qr_resale_success_message;
    public static int ticket_transfer_button = R.string.ticket_transfer_button;
    public static int ticket_revoke_button = R.string.ticket_revoke_button;
    public static int resale_confirm_message = R.string.ticket_resale_confirm_message;
    public static int resale_confirm_button = R.string.ticket_resale_confirm_button;
    public static int yearTitle = R.string.mypage_year_title;
    /**
     * countJ, count and ticketStartOn point at the same resources as ticket_count,
     * ticket_count_single and ticket_start_on in resources.AppStringIds, so editing one of these
     * strings affects every caller of either class.
     */
    public static int countJ = R.string.ticket_count;
    public static int count = R.string.ticket_count_single;
    public static int ticketStartOn = R.string.ticket_start_on;
}
