/*
 * Stores string and layout resource ids as public static ints. A long block of fixed literals
 * comes first, many paired as a letter name and the same name with a 0 suffix. Next come fields
 * read from R.string for formats, stamp reward texts and links. Last come fields read from
 * R.layout for home and goods screens, so each id must go to the lookup for its own resource type.
 */
package tv.tok.visselkobe;

/**
 * Resource identifiers.
 */
public final class StringIds {

    /**
     * The literals here alternate between two separate numeric ranges rather than climbing in
     * order, so a value cannot be inferred from its neighbour's.
     */
    public static int fragmentCompetitions = 2131492939;
    public static int tabItem = 2131493106;
    public static int viewFixtures = 2131492941;
    public static int standingsEntry = 2131493110;
    public static int standingsSection = 2131492944;
    public static int standingsView = 2131493111;
    public static int matchAreaLayout = 2131492945;
    public static int matchDetailLayout = 2131493112;
    public static int matchBarLayout = 2131492946;
    public static int webViewLayout = 2131493113;
    public static int activityVisitorInfoRegistration = 2131492953;
    public static int dialogVisitorSex = 2131493114;
    public static int itemPrefecture = 2131492954;
    public static int itemPrefectureHeader = 2131493115;
    public static int activityTicketReceive = 2131492955;
    public static int activity_ticket_list = 2131493116;
    public static int item_load_more = 2131492956;
    public static int item_ticket = 2131493117;
    public static int activity_push_settings = 2131492957;
    public static int activityLauncher = 2131493118;
    public static int activityWeb = 2131492958;
    public static int webFragment = 2131492961;
    public static int activityLogin = 2131492962;
    public static int activity_web_view = 2131492963;
    public static int customAppBarLayout = 2131492964;
    public static int stringUpperP = 2131492965;
    public static int stringUpperQ = 2131492972;
    public static int stringUpperR = 2131492973;
    public static int stringUpperS = 2131492974;
    public static int stringUpperT = 2131492975;
    public static int stringUpperU = 2131492976;
    public static int stringUpperV = 2131492977;
    public static int stringUpperW = 2131492978;
    public static int stringUpperX = 2131492979;
    public static int stringUpperY = 2131492980;
    public static int stringUpperZ = 2131492981;
    /**
     * Each stringLowerX has a stringLowerX0 partner, with the plain name in the lower range and
     * the 0 name in the higher one. For example, stringLowerA is 2131492893 and stringLowerA0 is
     * 2131492982.
     */
    public static int stringLowerA = 2131492893;
    public static int stringLowerA0 = 2131492982;
    public static int stringLowerB = 2131492894;
    public static int stringLowerB0 = 2131492983;
    public static int stringLowerC = 2131492895;
    public static int stringLowerC0 = 2131492984;
    public static int stringLowerD = 2131492896;
    public static int stringLowerD0 = 2131492985;
    public static int stringLowerE = 2131492897;
    public static int stringLowerE0 = 2131492986;
    public static int stringLowerF = 2131492898;
    public static int stringLowerF0 = 2131492987;
    public static int stringLowerG = 2131492899;
    public static int stringLowerG0 = 2131492988;
    public static int stringLowerH = 2131492900;
    public static int stringLowerH0 = 2131492989;
    public static int stringLowerI = 2131492901;
    public static int stringLowerI0 = 2131492990;
    public static int stringLowerJ = 2131492902;
    public static int stringLowerJ0 = 2131492991;
    public static int stringLowerK = 2131492903;
    public static int stringLowerK0 = 2131492993;
    public static int stringLowerL = 2131492904;
    public static int stringLowerL0 = 2131492994;
    public static int stringLowerM = 2131492905;
    public static int stringLowerM0 = 2131492995;
    public static int stringLowerN = 2131492906;
    public static int stringLowerN0 = 2131492996;
    public static int stringLowerO = 2131492907;
    public static int stringLowerO0 = 2131492997;
    /**
     * The plain series jumps here, from 2131492907 at stringLowerO to 2131492926, so consecutive
     * letters do not mean consecutive values.
     */
    public static int stringLowerP = 2131492926;
    public static int stringLowerP0 = 2131492998;
    public static int stringLowerQ = 2131492927;
    public static int stringLowerQ0 = 2131492999;
    public static int stringLowerR = 2131492928;
    public static int stringLowerR0 = 2131493000;
    public static int stringLowerS = 2131492931;
    public static int stringLowerS0 = 2131493001;
    public static int stringLowerT = 2131492932;
    public static int stringLowerT0 = 2131493003;
    public static int stringLowerU = 2131492933;
    public static int stringLowerU0 = 2131493004;
    public static int stringLowerV = 2131492934;
    public static int stringLowerV0 = 2131493006;
    public static int stringLowerW = 2131492935;
    public static int stringLowerW0 = 2131493007;
    public static int stringLowerX = 2131492936;
    public static int stringLowerX0 = 2131493008;
    public static int stringLowerY = 2131492937;
    public static int stringLowerY0 = 2131493009;
    public static int stringLowerZ = 2131492938;
    public static int stringLowerZ0 = 2131493010;
    /**
     * From here the values are read from R.string, so they follow the generated resource numbering
     * rather than a fixed literal.
     */
    public static int fixture_date_format = R.string.fixture_date_format;
    public static int fixture_time_format = R.string.fixture_time_format;
    public static int geoNewsTitle = R.string.geo_news_title;
    /**
     * The stamp texts come in goods and other pairs for reward type, exchanged, use, confirm title
     * and confirm message. rPointMessage, raCouponMessage and notReached have no pair.
     */
    public static int rPointMessage = R.string.stamp_r_point_message;
    public static int raCouponMessage = R.string.stamp_ra_coupon_message;
    public static int rewardTypeGoods = R.string.stamp_reward_type_goods;
    public static int rewardTypeOther = R.string.stamp_reward_type_other;
    public static int exchangedGoods = R.string.stamp_exchanged_goods;
    public static int exchangedOther = R.string.stamp_exchanged_other;
    public static int useGoods = R.string.stamp_use_goods;
    public static int useOther = R.string.stamp_use_other;
    public static int notReached = R.string.stamp_not_reached;
    public static int confirmTitleGoods = R.string.stamp_confirm_title_goods;
    public static int confirmTitleOther = R.string.stamp_confirm_title_other;
    public static int confirmMessageGoods = R.string.stamp_confirm_message_goods;
    public static int confirmMessageOther = R.string.stamp_confirm_message_other;
    public static int scoreFormat = R.string.score_format;
    public static int pkScoreFormat = R.string.pk_score_format;
    /**
     * The fan club SSO and trainings entries each pair a URL string with a title string;
     * officialSiteUrl has no title field.
     */
    public static int fanClubSsoUrl = R.string.fan_club_sso_url;
    public static int fanClubSsoTitle = R.string.fan_club_sso_title;
    public static int officialSiteUrl = R.string.main_official_site_url;
    public static int trainingsUrl = R.string.main_trainings_url;
    public static int trainingsTitle = R.string.main_trainings_title;
    /**
     * goodsLayout reads R.layout.web_fragment, so its name and the layout differ. Every field from
     * here through standingsItemLayout is a layout id, even though it sits in a string class.
     */
    public static int goodsLayout = R.layout.web_fragment;
    public static int fragmentHome = R.layout.fragment_home;
    public static int homeNewsItem = R.layout.home_news_item;
    public static int homeSeeAll = R.layout.home_see_all;
    public static int homeLinkItem = R.layout.home_link_item;
    public static int homeGoods = R.layout.home_goods;
    public static int homeStandings = R.layout.home_standings;
    public static int homeMatches = R.layout.home_matches;
    public static int homeDivider = R.layout.home_divider;
    public static int homeFanZone = R.layout.home_fan_zone;
    public static int homeMatchDay = R.layout.home_match_day;
    public static int multi_match_bar = R.layout.multi_match_bar;
    public static int goodsItemLayout = R.layout.goods_item;
    public static int goodsSeeAllLayout = R.layout.goods_see_all;
    public static int standingsItemLayout = R.layout.standings_item;
}
