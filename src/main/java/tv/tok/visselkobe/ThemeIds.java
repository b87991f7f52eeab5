package tv.tok.visselkobe;

/**
 * Resource identifiers.
 */
public final class ThemeIds {

    /**
     * Not final, so these can't be switch case labels, and a runtime assignment changes what every
     * later read sees.
     */
    public static int themeUpperA = 2131886454;
    public static int themeUpperB = 2131886456;
    public static int themeUpperC = 2131886457;
    public static int themeUpperD = 2131886464;
    public static int themeUpperE = 2131886504;
    public static int themeUpperF = 2131886516;
    public static int themeUpperG = 2131886517;
    public static int themeUpperH = 2131886518;
    public static int themeUpperI = 2131886519;
    public static int themeUpperJ = 2131886520;
    public static int themeUpperK = 2131886521;
    public static int themeUpperL = 2131886522;
    public static int themeUpperM = 2131886523;
    public static int themeUpperN = 2131886524;
    public static int themeUpperO = 2131886525;
    public static int themeUpperP = 2131886526;
    public static int themeUpperQ = 2131886527;
    public static int themeUpperR = 2131886528;
    public static int themeUpperS = 2131886602;
    public static int themeUpperT = 2131886627;
    public static int themeUpperU = 2131886690;
    public static int themeUpperV = 2131886691;
    public static int themeUpperW = 2131886705;
    public static int themeUpperX = 2131886708;
    public static int themeUpperY = 2131886709;
    public static int themeUpperZ = 2131886711;
    /**
     * Plain lower-case names hold the smallest values (themeLowerA is 2131886111). Their 0-suffix
     * forms hold the largest: themeLowerA0 is 2131886732, above themeUpperZ at 2131886711. Name
     * order and value order differ.
     */
    public static int themeLowerA = 2131886111;
    public static int themeLowerA0 = 2131886732;
    public static int themeLowerB = 2131886112;
    public static int themeLowerB0 = 2131886733;
    public static int themeLowerC = 2131886113;
    public static int themeLowerC0 = 2131886739;
    public static int themeLowerD = 2131886114;
    public static int themeLowerD0 = 2131886740;
    public static int themeLowerE = 2131886115;
    public static int themeLowerE0 = 2131886748;
    public static int themeLowerF = 2131886116;
    public static int themeLowerF0 = 2131886749;
    public static int themeLowerG = 2131886119;
    public static int themeLowerG0 = 2131886750;
    public static int themeLowerH = 2131886127;
    public static int themeLowerH0 = 2131886751;
    public static int themeLowerI = 2131886128;
    public static int themeLowerI0 = 2131886767;
    public static int themeLowerJ = 2131886129;
    public static int themeLowerJ0 = 2131886769;
    public static int themeLowerK = 2131886130;
    public static int themeLowerK0 = 2131886770;
    public static int themeLowerL = 2131886131;
    public static int themeLowerL0 = 2131886771;
    public static int themeLowerM = 2131886165;
    public static int themeLowerM0 = 2131886772;
    public static int themeLowerN = 2131886166;
    public static int themeLowerN0 = 2131886775;
    public static int themeLowerO = 2131886168;
    public static int themeLowerO0 = 2131886776;
    public static int themeLowerP = 2131886169;
    public static int themeLowerP0 = 2131886777;
    /**
     * Only themeLowerA to themeLowerP have a 0-suffix partner; Q to Z have none.
     */
    public static int themeLowerQ = 2131886432;
    public static int themeLowerR = 2131886433;
    public static int themeLowerS = 2131886434;
    public static int themeLowerT = 2131886435;
    public static int themeLowerU = 2131886436;
    public static int themeLowerV = 2131886437;
    public static int themeLowerW = 2131886441;
    public static int themeLowerX = 2131886443;
    public static int themeLowerY = 2131886444;
    /**
     * themeLowerZ, 2131886453, is one below themeUpperA, 2131886454, so the plain lower-case run
     * ends right where the upper-case run begins.
     */
    public static int themeLowerZ = 2131886453;
    public static int appTitle = R.string.app_title;
    public static int appSubtitle = R.string.app_subtitle;
    public static int storeKey = R.string.store_key;
    public static int pushServerUrl = R.string.push_server_url;
    public static int adapter = R.string.push_adapter;
    public static int dataItem = R.string.data_item;
    public static int multimatchItem = R.string.multimatch_item;
    public static int fixturesItem = R.string.fixtures_item;
    public static int playerCardsItem = R.string.player_cards_item;
    public static int standingsItem = R.string.standings_item;
    public static int homePlayersItem = R.string.home_players_item;
    public static int awayPlayersItem = R.string.away_players_item;
    public static int newsItem = R.string.news_item;
    public static int matchItem = R.string.match_item;
    public static int matchEventsItem = R.string.match_events_item;
    public static int matchCommentsItem = R.string.match_comments_item;
    public static int statusLive = R.string.status_live;
    public static int statusHalfTime = R.string.status_half_time;
    public static int statusFull = R.string.status_full;
    public static int statusAbandoned = R.string.status_abandoned;
    public static int statusPostponed = R.string.status_postponed;
    public static int buyTicketTitle = R.string.buyTicketTitle;
    public static int matchProgramTitle = R.string.matchProgramTitle;
    public static int timeTbdPrefix = R.string.timeTbdPrefix;
    public static int clubTeamId = R.string.clubTeamId;
    public static int noAppFound = R.string.noAppFound;
    public static int ticketstarUrl = R.string.ticketstarUrl;
    public static int apiUrlFormat = R.string.ticket_api_url_format;
    public static int appSecret = R.string.ticket_app_secret;
    public static int ticketReceiveConfirmed = R.string.ticket_receive_confirmed;
    public static int ticketReceiveRejected = R.string.ticket_receive_rejected;
    public static int ticketReceiveOk = R.string.ticket_ok;
    public static int defaultNotificationTitle = R.string.push_default_notification_title;
    public static int stampDateMissing = R.string.stamp_date_missing;
    public static int stampDateFormat = R.string.stamp_date_format;
    public static int firstRowHeader = R.string.stamp_first_row_header;
    public static int secondRowHeader = R.string.stamp_second_row_header;
    public static int maintenanceTitle = R.string.request_error_maintenance_title;
    public static int maintenanceMessage = R.string.request_error_maintenance_message;
    public static int DialogAnimation = R.style.DialogTheme;
    public static int error_message = R.string.push_settings_error_message;
    public static int encryptedCrmSecret = R.string.encrypted_crm_secret;
    public static int crmRegisterUrl = R.string.crm_register_url;
    public static int appBarTitlePrefix = R.string.app_bar_title_prefix;
    public static int appBarTitleSuffix = R.string.app_bar_title_suffix;
}
