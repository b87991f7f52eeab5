package resources;

import tv.tok.visselkobe.R;

/**
 * String resource ids the screens read by name.
 */
public final class AppStringIds {

    public static int tabFixtures = R.string.tab_fixtures;
    public static int tabStandings = R.string.tab_standings;
    public static int titleCompetitions = R.string.title_competitions;
    public static int fixturesMonthFormat = R.string.fixtures_month_format;
    public static int standingsGroup = R.string.standings_group;
    public static int permission_dialog_title = R.string.push_permission_dialog_title;
    public static int permission_dialog_message = R.string.push_permission_dialog_message;
    public static int permission_dialog_cancel = R.string.push_permission_dialog_cancel;
    public static int permission_dialog_confirm = R.string.push_permission_dialog_confirm;
}
