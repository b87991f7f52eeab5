/*
 * Holds color resource ids as public static ints that any code may read or reassign. Most are
 * fixed integer literals assigned when the class loads.
 */
package tv.tok.visselkobe;

/**
 * Resource identifiers.
 */
public final class ColorIds {

    public static int standingsStripeEven = 2131099677;
    public static int standingsStripeOdd = 2131099685;
    public static int standingsHighlight = 2131099758;
    public static int standingsZoneNeutral = 2131099759;
    public static int standingsZonePromotion = 2131099766;
    public static int standingsZoneQualifying = 2131099767;
    public static int standingsZonePlayoff = 2131099781;
    public static int standingsZoneRelegation = 2131099782;
    public static int standingsZoneRelegationPlayoff = 2131099783;
    public static int standingsZoneSpecial = 2131099784;
    public static int sectionSelected = 2131099785;
    public static int sectionNormal = 2131099786;
    public static int matchBarText = 2131099787;
    public static int matchBarTextWhite = 2131099788;
    public static int customViewBackground = 2131100498;
    public static int lightColor = 2131100500;
    public static int appBarTint = 2131100507;
    public static int colorLowerR = 2131100510;
    /**
     * These two are read from the generated R.color class instead of literals, so they follow the
     * resource build rather than a fixed number.
     */
    public static int selectedTeamBackground = R.color.selectedTeamBackground;
    public static int teamBackground = R.color.teamBackground;
}
