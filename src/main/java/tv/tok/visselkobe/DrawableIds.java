/*
 * Collects drawable resource ids for badges, icons, logos, indicators and buttons. The upper block
 * is fixed integer literals. The lower block reads R.drawable constants, so those stay in step
 * with the generated resources. All fields are public, static and non-final.
 */
package tv.tok.visselkobe;

/**
 * Resource identifiers.
 */
public final class DrawableIds {

    /**
     * These literal ids stay fixed even if the resources are rebuilt with different numbering.
     */
    public static int rewardBadge = 2131230864;
    public static int presentApplyBadge = 2131230867;
    public static int notificationIcon = 2131230870;
    /**
     * This literal and keepScreenOn below, which reads R.drawable.brightness_on, are separate
     * fields, so changing one leaves the other unchanged.
     */
    public static int brightness_on = 2131230873;
    public static int brightness_off = 2131230919;
    public static int imageError = 2131230934;
    public static int appBarLogo = 2131230935;
    public static int appBarRightIcon = 2131230938;
    public static int drawableLowerI = 2131230960;
    public static int drawableLowerJ = 2131230961;
    public static int drawableLowerK = 2131230972;
    public static int drawableLowerL = 2131230977;
    public static int drawableLowerM = 2131230978;
    public static int drawableLowerN = 2131230979;
    public static int drawableLowerO = 2131230980;
    public static int drawableLowerP = 2131230981;
    public static int drawableLowerQ = 2131230982;
    public static int drawableLowerR = 2131231018;
    public static int drawableLowerS = 2131231021;
    public static int drawableLowerT = 2131231022;
    public static int drawableLowerU = 2131231023;
    public static int drawableLowerV = 2131231024;
    public static int drawableLowerW = 2131231029;
    public static int drawableLowerX = 2131231030;
    public static int drawableLowerY = 2131231032;
    public static int drawableLowerZ = 2131231033;
    /**
     * From here every value is an R.drawable constant rather than a literal.
     */
    public static int smallIcon = R.drawable.push_notification_small_icon;
    public static int keepScreenOn = R.drawable.brightness_on;
    public static int keepScreenOff = R.drawable.brightness_off;
    public static int ic_sns_youtube = R.drawable.ic_sns_youtube;
    public static int ic_sns_instagram = R.drawable.ic_sns_instagram;
    public static int ic_sns_twitter_x = R.drawable.ic_sns_twitter_x;
    public static int ic_sns_facebook = R.drawable.ic_sns_facebook;
    public static int ic_sns_tiktok = R.drawable.ic_sns_tiktok;
    public static int ic_sns_viber = R.drawable.ic_sns_viber;
    /**
     * Logos and emblems come in matching sets of four: default, psc, season_seat and crimson_room.
     * Adding a variant means adding one field to each set.
     */
    public static int logo_default = R.drawable.logo_default;
    public static int logo_psc = R.drawable.logo_psc;
    public static int logo_season_seat = R.drawable.logo_season_seat;
    public static int logo_crimson_room = R.drawable.logo_crimson_room;
    public static int emblem_default = R.drawable.emblem_default;
    public static int emblem_psc = R.drawable.emblem_psc;
    public static int emblem_season_seat = R.drawable.emblem_season_seat;
    public static int emblem_crimson_room = R.drawable.emblem_crimson_room;
    /**
     * The field name differs from its drawable, which is ticket_button.
     */
    public static int ticketButtonBackground = R.drawable.ticket_button;
    /**
     * The two indicator drawables form an active and inactive pair.
     */
    public static int indicatorActive = R.drawable.indicator_active;
    public static int indicatorInactive = R.drawable.indicator_inactive;
    public static int homePlayers = R.drawable.home_players;
    public static int homeSchedule = R.drawable.home_schedule;
}
