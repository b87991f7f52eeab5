/*
 * Holds a mix of resource ids as public static ints: mostly fixed literals, then one style and
 * four strings read from R. The literal block has names for configuration values, list item types,
 * match statuses and messages, so the class name does not describe its content. Each id must be
 * looked up with the resource type it belongs to.
 */
package tv.tok.visselkobe;

/**
 * Resource identifiers.
 */
public final class ThemeIds {

    public static int appTitle = 2131886454;
    public static int appSubtitle = 2131886456;
    public static int storeKey = 2131886457;
    public static int pushServerUrl = 2131886464;
    public static int adapter = 2131886504;
    /**
     * These fields take consecutive values starting at 2131886516, each one greater than the last.
     * The sequence continues through statusHalfTime at 2131886528.
     */
    public static int dataItem = 2131886516;
    public static int multimatchItem = 2131886517;
    public static int fixturesItem = 2131886518;
    public static int playerCardsItem = 2131886519;
    public static int standingsItem = 2131886520;
    public static int homePlayersItem = 2131886521;
    public static int awayPlayersItem = 2131886522;
    public static int newsItem = 2131886523;
    public static int matchItem = 2131886524;
    public static int matchEventsItem = 2131886525;
    public static int matchCommentsItem = 2131886526;
    public static int statusLive = 2131886527;
    public static int statusHalfTime = 2131886528;
    /**
     * After statusHalfTime the values stop being consecutive: statusFull is 2131886602.
     */
    public static int statusFull = 2131886602;
    public static int statusAbandoned = 2131886627;
    public static int statusPostponed = 2131886690;
    public static int buyTicketTitle = 2131886691;
    public static int matchProgramTitle = 2131886705;
    public static int timeTbdPrefix = 2131886708;
    public static int clubTeamId = 2131886709;
    public static int noAppFound = 2131886711;
    /**
     * From here the literals alternate between a lower and a higher range. For example, noAppFound
     * at 2131886711 is followed by 2131886111, then 2131886732.
     */
    public static int ticketstarUrl = 2131886111;
    public static int apiUrlFormat = 2131886732;
    public static int appSecret = 2131886112;
    public static int ticketReceiveConfirmed = 2131886733;
    public static int ticketReceiveRejected = 2131886113;
    public static int ticketReceiveOk = 2131886739;
    public static int defaultNotificationTitle = 2131886114;
    public static int stampDateMissing = 2131886740;
    public static int stampDateFormat = 2131886115;
    public static int firstRowHeader = 2131886748;
    public static int secondRowHeader = 2131886116;
    public static int maintenanceTitle = 2131886749;
    public static int maintenanceMessage = 2131886119;
    public static int error_message = 2131886750;
    public static int encryptedCrmSecret = 2131886127;
    public static int crmRegisterUrl = 2131886751;
    public static int appBarTitlePrefix = 2131886128;
    public static int appBarTitleSuffix = 2131886767;
    /**
     * themeLowerJ through themeLowerP each pair with a 0-suffixed partner, with the plain name
     * holding the lower value. themeLowerQ onward have no partner.
     */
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
    public static int themeLowerQ = 2131886432;
    public static int themeLowerR = 2131886433;
    public static int themeLowerS = 2131886434;
    public static int themeLowerT = 2131886435;
    public static int themeLowerU = 2131886436;
    public static int themeLowerV = 2131886437;
    public static int themeLowerW = 2131886441;
    public static int themeLowerX = 2131886443;
    public static int themeLowerY = 2131886444;
    public static int themeLowerZ = 2131886453;
    /**
     * DialogAnimation reads R.style.DialogTheme, so the field name and the resource differ. The
     * four fields after it read R.string.
     */
    public static int DialogAnimation = R.style.DialogTheme;
    public static int viber_middle_name = R.string.viber_middle_name;
    public static int sponsor_banner_url = R.string.sponsor_banner_url;
    public static int topContentsUrl = R.string.top_contents_url;
    public static int topContentsUrlEn = R.string.top_contents_url_en;
}
