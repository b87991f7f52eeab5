/*
 * Holds layout resource ids: two fixed literals, followed by five fields read from R.layout for
 * competition, fixtures and ticket screens.
 */
package tv.tok.visselkobe;

/**
 * Resource identifiers.
 */
public final class LayoutIds {

    public static int useGuideItems = 2130903054;
    public static int layoutLowerB = 2130903056;
    public static int view_competition_pager = R.layout.view_competition_pager;
    public static int view_fixtures_list = R.layout.view_fixtures_list;
    public static int item_fixture = R.layout.item_fixture;
    public static int activity_ticket_detail = R.layout.activity_ticket_detail;
    public static int ticket_detail_cell = R.layout.ticket_detail_cell;
}
