/*
 * Gathers styled-attribute data: int arrays of attribute ids, and small int fields that serve as
 * positions into such arrays. Every field is public, static and non-final, so only its initializer
 * at class load sets it, and any code may reassign it later. The closing group is read from
 * R.styleable, so it follows the generated resources instead of hard-coded numbers.
 */
package tv.tok.visselkobe;

/**
 * Attribute arrays and the indexes into them.
 */
public final class AttrIds {

    /**
     * This field has no initializer, so Java sets it to 0, and the fields after it count up from
     * there. Each later field left uninitialized, such as attrUpperM, attrUpperT or attrLowerB,
     * starts a new run at 0.
     */
    public static int attrUpperB;
    public static int attrUpperC = 1;
    public static int attrUpperD = 2;
    /**
     * This run begins at 1 rather than 0 and climbs to 6 at attrUpperK.
     */
    public static int attrUpperF = 1;
    public static int attrUpperG = 2;
    public static int attrUpperH = 3;
    public static int attrUpperI = 4;
    public static int attrUpperJ = 5;
    public static int attrUpperK = 6;
    public static int attrUpperM;
    public static int attrUpperN = 1;
    public static int attrUpperO = 2;
    public static int attrUpperP = 3;
    public static int attrUpperQ = 4;
    public static int attrUpperR = 5;
    public static int attrUpperT;
    public static int attrUpperU = 1;
    public static int attrUpperV = 2;
    public static int attrUpperW = 3;
    public static int attrUpperX = 4;
    public static int attrUpperY = 5;
    public static int attrLowerB;
    public static int attrLowerC = 1;
    public static int attrLowerD = 2;
    public static int attrLowerF;
    public static int attrLowerG = 1;
    public static int attrLowerH = 2;
    public static int attrLowerI = 3;
    public static int attrLowerJ = 4;
    public static int attrLowerL;
    public static int attrLowerN;
    public static int attrLowerO = 1;
    public static int attrLowerQ;
    public static int attrLowerR = 1;
    public static int attrLowerU;
    public static int attrLowerW;
    public static int attrLowerX = 1;
    public static int attrLowerY = 2;
    /**
     * An index fits an array only if it is below the array's length. dialogValues has three
     * entries, so positions 0 to 2 work and 3 would throw ArrayIndexOutOfBoundsException.
     */
    public static int[] dialogValues = new int[]{2130968638, 2130968639, 2130968640};
    public static int[] sectionValues = new int[]{2130968819, 2130968820, 2130968821, 2130969032,
            2130969033};
    public static int[] toolbarValues = new int[]{2130968644};
    public static int[] buttonValues = new int[]{2130968643, 2130968645};
    public static int[] panelValues = new int[]{2130968659, 2130968660};
    public static int[] iconValues = new int[]{2130968646, 2130968647, 2130968648, 2130968649,
            2130968650, 2130968651, 2130968652, 2130968653, 2130968654, 2130968655};
    public static int[] bannerValues = new int[]{2130969886};
    public static int[] tabValues = new int[]{2130968656, 2130968657, 2130968658};
    public static int[] listValues = new int[]{2130969079, 2130969513, 2130969588};
    /**
     * Its second entry is the same id as the only entry of toolbarValues.
     */
    public static int[] styleableValues = new int[]{2130968642, 2130968644, 2130968661};
    public static int[] cardValues = new int[]{2130968680, 2130968981, 2130968982, 2130968983,
            2130969352, 2130969373, 2130969527};
    /**
     * Starts with the same id as cardValues; the other entries differ.
     */
    public static int[] headerValues = new int[]{2130968680, 2130969012, 2130969598, 2130969641,
            2130969642, 2130969643};
    public static int[] footerValues = new int[]{2130968918, 2130968919, 2130969259, 2130969260,
            2130969435, 2130969436};
    /**
     * Named index groups begin here, and each group restarts at 0, so normalColor and
     * indicatorDotRadius both equal 0 and differ only by name.
     */
    public static int normalColor = 0;
    public static int pressedAlpha = 1;
    public static int indicatorDotRadius = 0;
    public static int indicatorDotSpacing = 1;
    public static int indicatorMaxFullDots = 2;
    public static int indicatorNormalColor = 3;
    public static int indicatorSelectedColor = 4;
    /**
     * The indicator group spans 0 to 5, so any array indexed with it needs at least six entries.
     */
    public static int indicatorVisibleCount = 5;
    public static int backgroundColorAttr = 0;
    public static int dividerColorAttr = 1;
    public static int topInsetAttr = 2;
    public static int shadowDxAttr = 3;
    public static int shadowDyAttr = 4;
    public static int shadowRadiusAttr = 5;
    public static int ticketDividerColor = 0;
    public static int ticketDividerDashGap = 1;
    public static int ticketDividerDashLength = 2;
    public static int ticketDividerThickness = 3;
    public static int ticketDividerInset = 4;
    public static int ticketDividerOrientation = 5;
    public static int fontPath = 0;
    /**
     * From here the values come from R.styleable rather than literals. Because these fields are
     * non-final copies, they are read once when this class initializes.
     */
    public static int indicator_width = R.styleable.CircleIndicator_indicator_width;
    public static int indicator_height = R.styleable.CircleIndicator_indicator_height;
    public static int indicator_margin = R.styleable.CircleIndicator_indicator_margin;
    public static int indicator_active_drawable = R.styleable.CircleIndicator_indicator_active_drawable;
    public static int indicator_inactive_drawable = R.styleable.CircleIndicator_indicator_inactive_drawable;
    public static int background_image = R.styleable.BackgroundImageLayout_background_image;
    public static int vertical_anchor = R.styleable.BackgroundImageLayout_vertical_anchor;
    public static int horizontal_anchor = R.styleable.BackgroundImageLayout_horizontal_anchor;
    /**
     * These two indexes go with the MultiMatchBar array below.
     */
    public static int MultiMatchBar_activeColor = R.styleable.MultiMatchBar_activeColor;
    public static int MultiMatchBar_inactiveColor = R.styleable.MultiMatchBar_inactiveColor;
    /**
     * Holds the same array object as R.styleable.MultiMatchBar, not a copy, so changing an element
     * through either name changes both.
     */
    public static int[] MultiMatchBar = R.styleable.MultiMatchBar;
}
