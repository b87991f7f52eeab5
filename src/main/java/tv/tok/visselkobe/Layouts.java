/*
 * Static layout resource ids of the match view, its two tab layouts and the web page fragment.
 */
package tv.tok.visselkobe;

/**
 * Layout resources.
 */
public final class Layouts {

    public static int matchView = R.layout.match_view;
    public static int matchTab = R.layout.match_tab;
    public static int matchTabScrollable = R.layout.match_tab_scrollable;
    public static int webPageFragment = R.layout.web_page_fragment;
}
