package tv.tok.visselkobe;

/**
 * Resource identifiers.
 */
public final class ColorIds {

    /**
     * Not final, so these can't be switch case labels, and a runtime assignment changes what every
     * later read sees.
     */
    public static int colorLowerA = 2131099677;
    public static int colorLowerB = 2131099685;
    public static int colorLowerC = 2131099758;
    public static int colorLowerD = 2131099759;
    public static int colorLowerE = 2131099766;
    public static int colorLowerF = 2131099767;
    public static int colorLowerG = 2131099781;
    public static int colorLowerH = 2131099782;
    public static int colorLowerI = 2131099783;
    public static int colorLowerJ = 2131099784;
    public static int colorLowerK = 2131099785;
    public static int colorLowerL = 2131099786;
    public static int colorLowerM = 2131099787;
    public static int colorLowerN = 2131099788;
    /**
     * Values jump here from 2131099788 to 2131100498 after a run of steps of 1, so never derive a
     * value from its neighbour by adding an offset.
     */
    public static int colorLowerO = 2131100498;
    public static int colorLowerP = 2131100500;
    public static int colorLowerQ = 2131100507;
    public static int colorLowerR = 2131100510;
    public static int standingsStripeEven = R.color.standingsStripeEven;
    public static int standingsStripeOdd = R.color.standingsStripeOdd;
    public static int standingsHighlight = R.color.standingsHighlight;
    public static int standingsZoneNeutral = R.color.standingsZoneNeutral;
    public static int standingsZonePromotion = R.color.standingsZonePromotion;
    public static int standingsZoneQualifying = R.color.standingsZoneQualifying;
    public static int standingsZonePlayoff = R.color.standingsZonePlayoff;
    public static int standingsZoneRelegation = R.color.standingsZoneRelegation;
    public static int standingsZoneRelegationPlayoff = R.color.standingsZoneRelegationPlayoff;
    public static int standingsZoneSpecial = R.color.standingsZoneSpecial;
    public static int sectionSelected = R.color.sectionSelected;
    public static int sectionNormal = R.color.sectionNormal;
    public static int matchBarText = R.color.matchBarText;
    public static int matchBarTextWhite = R.color.matchBarTextWhite;
    public static int customViewBackground = R.color.customViewBackground;
    public static int lightColor = R.color.push_light_color;
    public static int appBarTint = R.color.app_bar_tint;
}
