/*
 * Picks the colors and drawables for a ticket detail screen from a ticket kind string. The
 * ColorScheme interface has one implementation per look, and each returns fixed packed ARGB color
 * ints or drawable ids from DrawableIds. ThemeHolder keeps one shared instance of each scheme.
 * themeFor matches the kind string exactly and returns the matching shared instance, falling back
 * to the default scheme for null or any other value. The schemes hold no state, so callers may
 * keep and reuse the returned object freely.
 */
package tv.tok.visselkobe.ui.activities.ticketdetail;

import tv.tok.visselkobe.DrawableIds;

public class TicketDetailThemes {
    /**
     * Apart from logoRes, emblemRes and buttonBackgroundRes, which return drawable resource ids,
     * every method returns a color packed as 0xAARRGGBB with alpha in the top byte. For example,
     * 0x99ffffff is white at alpha 0x99 = 153, and 153/255 is 60% opacity, while a leading 0xff
     * means fully opaque.
     */
    public interface ColorScheme {
        int backgroundColor();
        int surfaceColor();
        int primaryTextColor();
        int secondaryTextColor();
        int dividerColor();
        int hintTextColor();
        int selectedTextColor();
        int selectedIndicatorColor();
        int unselectedIndicatorColor();

        int headerColor();
        int headerTextColor();

        int overlayColor();
        int overlayStrongColor();

        int logoRes();
        int buttonTextColor();
        int buttonColor();
        int buttonPressedColor();

        int tabTextColor();
        int tabSelectedColor();
        int tabIndicatorColor();

        int stripeColor();

        int emblemRes();
        int borderColor();
        int shadowColor();

        /** The transfer and resale buttons' background; one drawable with its enabled and disabled states serves every scheme. */
        default int buttonBackgroundRes() { return DrawableIds.ticketButtonBackground; }
    }
    /**
     * Holder idiom: the JVM initializes this class, and so builds all four schemes together, the
     * first time any getter is called. Class initialization is done once under the JVM's own lock,
     * so concurrent callers all receive the same four instances without explicit synchronization.
     */
    private static class ThemeHolder {
        private static final ColorScheme defaultScheme = new TicketDetailThemes.DefaultColorScheme();
        private static final ColorScheme pscScheme = new TicketDetailThemes.PscColorScheme();
        private static final ColorScheme seasonScheme = new TicketDetailThemes.SeasonSeatColorScheme();
        private static final ColorScheme crimsonScheme = new TicketDetailThemes.CrimsonRoomColorScheme();
        static ColorScheme getCrimsonRoom() {
            return crimsonScheme;
        }
        static ColorScheme getPsc() {
            return pscScheme;
        }
        static ColorScheme getSeason() {
            return seasonScheme;
        }
        static ColorScheme getDefault() {
            return defaultScheme;
        }
    }
    /**
     * Returns one of the four shared schemes, never a new object, so two calls with the same kind
     * return the identical instance.
     */
    public static ColorScheme themeFor(String ticketKind) {
        // Needed before the switch, because switching on a null String throws
        // NullPointerException.
        if (ticketKind == null) {
            return ThemeHolder.getDefault();
        }
        // The String switch compares with equals, so matching is exact and case sensitive. For
        // example, "psc" or "PSC " falls to the default branch.
        switch (ticketKind) {
            case "PSC": return ThemeHolder.getPsc();
            case "年間シート": return ThemeHolder.getSeason();
            case "CRIMSON ROOM": return ThemeHolder.getCrimsonRoom();
            default: return ThemeHolder.getDefault();
        }
    }

    /**
     * Used for null and unrecognized kinds. It is also public, so it can be built directly; since
     * it holds no state, such an instance behaves like the shared one.
     */
    public static class DefaultColorScheme implements ColorScheme {
        @Override public int backgroundColor() { return 0xfff5f5f5; }
        @Override public int surfaceColor() { return 0xffb16a6a; }
        @Override public int primaryTextColor() { return 0xff333333; }
        @Override public int secondaryTextColor() { return 0xffffffff; }
        @Override public int dividerColor() { return 0xff666666; }
        @Override public int hintTextColor() { return 0xff999999; }

        @Override public int selectedTextColor() { return 0xff333333; }
        @Override public int selectedIndicatorColor() { return 0xff585858; }
        @Override public int unselectedIndicatorColor() { return 0xff333333; }

        @Override public int headerColor() { return 0xff6b001e; }
        @Override public int headerTextColor() { return 0xff666666; }

        @Override public int overlayColor() { return 0xffe6e6e6; }
        /**
         * 0x80 = 128 and 128/255 is about 50%, so this is black at roughly half opacity. The PSC
         * scheme uses the same value.
         */
        @Override public int overlayStrongColor() { return 0x80000000; }

        @Override public int logoRes() { return DrawableIds.logo_default; }
        @Override public int buttonTextColor() { return 0xff333333; }
        @Override public int buttonColor() { return 0xff283050; }
        @Override public int buttonPressedColor() { return 0xff333333; }

        @Override public int tabTextColor() { return 0xff676767; }
        @Override public int tabSelectedColor() { return 0xff333333; }
        @Override public int tabIndicatorColor() { return 0xffffffff; }

        @Override public int stripeColor() { return 0xffc24c61; }

        @Override public int emblemRes() { return DrawableIds.emblem_default; }
        @Override public int borderColor() { return 0xffab001e; }
        @Override public int shadowColor() { return 0xff283050; }

    }

    /**
     * Chosen by the exact kind "PSC". Several values match the default scheme, and hintTextColor
     * 0xcc333333 is dark gray at 0xcc = 204, which is 204/255 = 80% opacity.
     */
    public static class PscColorScheme implements ColorScheme {
        @Override public int backgroundColor() { return 0xffcfb27f; }
        @Override public int surfaceColor() { return 0xffc24c61; }
        @Override public int primaryTextColor() { return 0xff333333; }
        @Override public int secondaryTextColor() { return 0xffd8bc8b; }
        @Override public int dividerColor() { return 0xff333333; }
        @Override public int hintTextColor() { return 0xcc333333; }

        @Override public int selectedTextColor() { return 0xff333333; }
        @Override public int selectedIndicatorColor() { return 0xff585858; }
        @Override public int unselectedIndicatorColor() { return 0xff333333; }

        @Override public int headerColor() { return 0xff1a1919; }
        @Override public int headerTextColor() { return 0xff333333; }

        @Override public int overlayColor() { return 0xffe6e6e6; }
        @Override public int overlayStrongColor() { return 0x80000000; }

        @Override public int logoRes() { return DrawableIds.logo_psc; }

        @Override public int buttonTextColor() { return 0xff333333; }
        @Override public int buttonColor() { return 0xff283050; }
        @Override public int buttonPressedColor() { return 0xff333333; }

        @Override public int tabTextColor() { return 0xffc24c61; }
        @Override public int tabSelectedColor() { return 0xff333333; }
        /**
         * Alpha 0x99 = 153, 60% opacity white, where the default scheme uses opaque white.
         */
        @Override public int tabIndicatorColor() { return 0x99ffffff; }

        @Override public int stripeColor() { return 0xffc24c61; }

        @Override public int emblemRes() { return DrawableIds.emblem_psc; }
        @Override public int borderColor() { return 0xffab001e; }
        @Override public int shadowColor() { return 0xff283050; }
    }

    /**
     * Chosen by the second case in themeFor. Many text, divider, overlay and tab values are white
     * with partial alpha, so they blend with the dark backgroundColor 0xff4c1e21. For example,
     * overlayColor 0x66ffffff is 102/255 = 40% opacity and dividerColor 0xccffffff is 80%.
     */
    public static class SeasonSeatColorScheme implements ColorScheme {
        @Override public int backgroundColor() { return 0xff4c1e21; }
        @Override public int surfaceColor() { return 0xffdc7878; }
        @Override public int primaryTextColor() { return 0x99ffffff; }
        @Override public int secondaryTextColor() { return 0xff3e0508; }
        @Override public int dividerColor() { return 0xccffffff; }
        @Override public int hintTextColor() { return 0x99ffffff; }

        @Override public int selectedTextColor() { return 0xffffffff; }
        @Override public int selectedIndicatorColor() { return 0xffffffff; }
        @Override public int unselectedIndicatorColor() { return 0xffffffff; }

        @Override public int headerColor() { return 0xff6b001e; }
        @Override public int headerTextColor() { return 0xccffffff; }

        @Override public int overlayColor() { return 0x66ffffff; }
        @Override public int overlayStrongColor() { return 0x99ffffff; }

        @Override public int logoRes() { return DrawableIds.logo_season_seat; }

        @Override public int buttonTextColor() { return 0xffffffff; }
        @Override public int buttonColor() { return 0xffddbe7f; }
        @Override public int buttonPressedColor() { return 0xffffffff; }

        @Override public int tabTextColor() { return 0xccffffff; }
        @Override public int tabSelectedColor() { return 0xffffffff; }
        @Override public int tabIndicatorColor() { return 0x66ffffff; }

        @Override public int stripeColor() { return 0x99ffffff; }

        @Override public int emblemRes() { return DrawableIds.emblem_season_seat; }
        @Override public int borderColor() { return 0xffc0354d; }
        @Override public int shadowColor() { return 0xffddbe7f; }

    }

    /**
     * Chosen by the exact kind "CRIMSON ROOM". It shares surfaceColor, the button colors, tab
     * colors, stripeColor and shadowColor with the season seat scheme, and differs mainly in
     * background, text and border. overlayColor 0x33ffffff is 51/255 = 20% opacity white, half of
     * that scheme's 40%.
     */
    public static class CrimsonRoomColorScheme implements ColorScheme {
        @Override public int backgroundColor() { return 0xff1a1919; }
        @Override public int surfaceColor() { return 0xffdc7878; }
        @Override public int primaryTextColor() { return 0xff7b7878; }
        @Override public int secondaryTextColor() { return 0xff2c2b2b; }
        @Override public int dividerColor() { return 0xffcccccc; }
        @Override public int hintTextColor() { return 0xff999999; }

        @Override public int selectedTextColor() { return 0xffffffff; }
        @Override public int selectedIndicatorColor() { return 0xffffffff; }
        @Override public int unselectedIndicatorColor() { return 0xffffffff; }

        @Override public int headerColor() { return 0xff1a1919; }
        @Override public int headerTextColor() { return 0xffcccccc; }

        @Override public int overlayColor() { return 0x33ffffff; }
        @Override public int overlayStrongColor() { return 0x66ffffff; }

        @Override public int logoRes() { return DrawableIds.logo_crimson_room; }

        @Override public int buttonTextColor() { return 0xffffffff; }
        @Override public int buttonColor() { return 0xffddbe7f; }
        @Override public int buttonPressedColor() { return 0xffffffff; }

        @Override public int tabTextColor() { return 0xffcccccc; }
        @Override public int tabSelectedColor() { return 0xffffffff; }
        @Override public int tabIndicatorColor() { return 0x66ffffff; }

        @Override public int stripeColor() { return 0x99ffffff; }

        @Override public int emblemRes() { return DrawableIds.emblem_crimson_room; }
        @Override public int borderColor() { return 0xffbb3c52; }
        @Override public int shadowColor() { return 0xffddbe7f; }

    }

}
