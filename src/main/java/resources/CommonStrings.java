/*
 * Static string resource ids of the home screen: the banner title, the see-all links for news and
 * videos, the players entries and the schedule.
 */
package resources;

import tv.tok.visselkobe.R;

public final class CommonStrings {

    public static int homeBannerTitle = R.string.home_banner_title;
    public static int homeSeeAllNews = R.string.home_see_all_news;
    public static int homeSeeAllVideos = R.string.home_see_all_videos;
    public static int homePlayers = R.string.home_players;
    public static int homeSchedule = R.string.home_schedule;
    public static int homePlayersTitle = R.string.home_players_title;
}
