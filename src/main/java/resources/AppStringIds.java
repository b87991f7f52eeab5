/*
 * Static string resource ids for the fixtures and standings tabs, ticket counts, the push
 * permission dialog, image saving, a permission-denied message, and the my-page member and sku
 * labels.
 */
package resources;

import tv.tok.visselkobe.R;

/**
 * String resource ids the screens read by name.
 */
public final class AppStringIds {

    public static int tabFixtures = R.string.tab_fixtures;
    public static int tabStandings = R.string.tab_standings;
    public static int titleCompetitions = R.string.title_competitions;
    public static int fixturesMonthFormat = R.string.fixtures_month_format;
    public static int standingsGroup = R.string.standings_group;
    /**
     * Same resources as countJ, count and ticketStartOn in res.AppStringIds; both classes read the
     * one string.
     */
    public static int ticket_count = R.string.ticket_count;
    public static int ticket_count_single = R.string.ticket_count_single;
    public static int ticket_start_on = R.string.ticket_start_on;
    /**
     * Title, message and buttons of the push permission dialog.
     */
    public static int permission_dialog_title = R.string.push_permission_dialog_title;
    public static int permission_dialog_message = R.string.push_permission_dialog_message;
    public static int permission_dialog_cancel = R.string.push_permission_dialog_cancel;
    public static int permission_dialog_confirm = R.string.push_permission_dialog_confirm;
    public static int imageSaved = R.string.image_saved;
    public static int imageSaveFailed = R.string.image_save_failed;
    public static int permissionDeniedMessage = R.string.mypage_permission_denied;
    /**
     * Holds the same id as permissionDeniedMessage, so both fields show one text.
     */
    public static int toast_cannot_save_image_permission_denied = R.string.mypage_permission_denied;
    public static int newsTitle = R.string.mypage_news_title;
    public static int memberNameFormat = R.string.mypage_member_name_format;
    /**
     * Labels in the same order and naming as the sku icons in AppDrawables.
     */
    public static int skuRegular = R.string.mypage_sku_regular;
    public static int skuGold = R.string.mypage_sku_gold;
    public static int skuPremium = R.string.mypage_sku_premium;
    public static int skuKids = R.string.mypage_sku_kids;
    public static int skuVisselPlus = R.string.mypage_sku_plus;
    public static int skuAdvance = R.string.mypage_sku_advance;
    public static int subscriptionTitle = R.string.mypage_subscription_title;
}
