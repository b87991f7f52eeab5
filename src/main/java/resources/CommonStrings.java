package resources;

import tv.tok.visselkobe.R;

public final class CommonStrings {

    public static int Y0 = R.string.home_banner_title;
    public static int K = R.string.home_see_all_news;
    public static int L = R.string.home_see_all_videos;
    public static int I = R.string.home_players;
    public static int J = R.string.home_schedule;
    public static int H = R.string.home_players_title;
}
