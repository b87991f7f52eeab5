/*
 * Static layout resource ids for cards, images, carousels, a grid, lists, a detail screen and a
 * loading screen. Each field takes its R.layout id when the class is initialised, and the fields
 * are not final.
 */
package tv.tok.visselkobe;

/**
 * Layout resources.
 */
public final class LayoutRes {

    public static int constraintCard = R.layout.constraint_card;
    public static int screenDetail = R.layout.screen_detail;
    public static int loadingScreen = R.layout.loading_screen;
    public static int sectionList = R.layout.section_list;
    public static int frameRecycler = R.layout.frame_recycler;
    public static int scalableImage = R.layout.scalable_image;
    public static int cardCarousel = R.layout.card_carousel;
    public static int cardGrid = R.layout.card_grid;
    public static int carousel = R.layout.carousel;
    public static int constraintImage = R.layout.constraint_image;
    public static int frameImage = R.layout.frame_image;
}
