/*
 * Builds the home screen as one RecyclerView whose rows are plain model objects, rendered by a
 * MultiTypeAdapter that maps each object's class to a layout and a bind method. Data comes from
 * five sources: a top-contents JSON fetched with Volley and kept in a disk cache, match, news and
 * standings clients, and the PitariUtil observer that supplies an ad banner and head-news items.
 * Each source callback stores its data in a field and ends in rebuildItems. rebuildItems orders
 * the top-contents sections, turns them into rows with spacer dividers, and hands the list to the
 * adapter only when it differs. Clients connect in onStart and disconnect in onStop, while the
 * Pitari observer is attached only between onResume and onPause; row clicks either open URLs
 * directly or go to the HomeListener set by the host.
 */
package tv.tok.visselkobe.ui.fragments.home;

import app.binding.CardCarouselBinding;
import app.binding.CarouselBinding;
import app.binding.ConstraintImageBinding;
import app.binding.IndicatorPagerBinding;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.ui.adapters.AutoScrollAdapter;
import app.ui.adapters.BannerAdapter;
import app.ui.adapters.BannerCarouselAdapter;
import app.ui.adapters.HeadNewsAdapter;
import app.ui.adapters.MultiTypeAdapter;
import app.ui.adapters.ParallaxTransformer;
import app.ui.adapters.ProductAdapter;
import app.ui.adapters.SimpleViewHolder;
import app.ui.adapters.StandingsAdapter;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import kotlin.jvm.functions.Function0;

import org.json.JSONException;
import org.json.JSONObject;

import resources.CommonStrings;

import timber.log.Timber;

import tv.tok.visselkobe.AppState;
import tv.tok.visselkobe.DrawableIds;
import tv.tok.visselkobe.PageViewTracker;
import tv.tok.visselkobe.StringIds;
import tv.tok.visselkobe.ThemeIds;
import tv.tok.visselkobe.ViewIds;
import tv.tok.visselkobe.core.designsystem.navigation.BridgeBus;
import tv.tok.visselkobe.core.designsystem.navigation.BridgeEvent;
import tv.tok.visselkobe.core.ui.AppLanguageMapper;
import tv.tok.visselkobe.core.ui.IdentityStringResolver;
import tv.tok.visselkobe.core.ui.StringResolver;
import tv.tok.visselkobe.soldanor.SoldanorCache;
import tv.tok.visselkobe.soldanor.Match;
import tv.tok.visselkobe.soldanor.MatchesClient;
import tv.tok.visselkobe.soldanor.MatchesListener;
import tv.tok.visselkobe.soldanor.News;
import tv.tok.visselkobe.soldanor.NewsArticle;
import tv.tok.visselkobe.soldanor.NewsClient;
import tv.tok.visselkobe.soldanor.NewsListener;
import tv.tok.visselkobe.soldanor.StandingsClient;
import tv.tok.visselkobe.soldanor.StandingsEntry;
import tv.tok.visselkobe.soldanor.StandingsListener;
import tv.tok.visselkobe.model.AdBanner;
import tv.tok.visselkobe.model.Content;
import tv.tok.visselkobe.model.TopContent;
import tv.tok.visselkobe.pitari.PitariUtil;
import tv.tok.visselkobe.ui.ImageVariant;
import tv.tok.visselkobe.ui.activities.MainActivity;
import tv.tok.visselkobe.ui.activities.WebActivity;
import tv.tok.visselkobe.ui.sharedviews.CircleIndicator;
import tv.tok.visselkobe.ui.sharedviews.ImageView;
import tv.tok.visselkobe.utils.CollectionUtils;
import tv.tok.visselkobe.utils.DimenUtils;
import tv.tok.visselkobe.utils.LocalizedText;
import tv.tok.visselkobe.utils.NullSafeUtils;
import tv.tok.visselkobe.utils.StringUtils;

/**
 * Also serves as the MultiMatchBar listener, so match clicks and page changes from the match bar
 * arrive in onMatchClicked and onPageSelected.
 */
public class HomeFragment extends HiltBaseFragment implements MultiMatchBar.MultiMatchBarListener {

    /**
     * Injected language source; onViewCreated binds it to the view lifecycle so each
     * StringResolver it emits reaches updateMatchStyle.
     */
    @Inject
    AppLanguageMapper observable;

    /**
     * Set by the host through setListener; several click handlers check it for null before
     * forwarding.
     */
    private HomeListener listener;
    private MatchesClient matchFeed;
    private NewsClient newsFeed;
    private StandingsClient leagueFeed;

    /**
     * Latest deliveries from the clients: news and standings keep the full lists, while topNews
     * and topStandings hold the trimmed copies that actually become rows.
     */
    private Match[] matches;
    private News[] news;
    private News[] topNews;
    private StandingsEntry[] standings;
    private StandingsEntry[] topStandings;
    /**
     * True once top contents have been loaded, or once debug mode has skipped the fetch; onStart
     * refetches while it is false, and a RefreshTopContent event or a failed parse sets it back to
     * false.
     */
    private boolean contentLoaded = false;
    private TopContent topContent;
    /**
     * Banner and head-news items last delivered by the Pitari observer; rebuildItems reads them
     * when placing the ad header row and the head-news section.
     */
    private AdBanner banner = null;
    private Content.ContentsItem[] bannerItems = null;
    private RequestQueue requestQueue;

    /**
     * Held in a field so that the same instance is added in onResume and removed in onPause.
     */
    private final PitariUtil.PitariObserver pitariListener = update -> onPitariUpdate(update);

    /**
     * Rows currently held by the adapter; rebuildItems compares each fresh list against this one
     * to skip updates that would change nothing.
     */
    private List<Object> homeItems = new ArrayList<>();

    private RecyclerView recycler;

    /**
     * Handed to adapter.updateItems as the callback that scrolls the list back to its first row.
     */
    private final Runnable scrollToTop = this::scrollToTop;
    private MultiTypeAdapter adapter;

    /**
     * Starts as the identity resolver until the language mapper delivers one; match and standings
     * rows format their text through it.
     */
    private StringResolver matchStyle = IdentityStringResolver.INSTANCE;

    /**
     * Last page chosen in the match bar, -1 until the bar reports one; bindMatches restores it
     * whenever the row is rebound.
     */
    private int selectedPage = -1;

    /**
     * One auto-scroll attacher per carousel, kept across rebinds so that an unchanged item list
     * reuses the same adapter and page callback instead of building new ones.
     */
    private AutoScrollAdapter.AutoScrollAttacher headNewsBinding = null;
    private AutoScrollAdapter.AutoScrollAttacher bannerBinding = null;
    private AutoScrollAdapter.AutoScrollAttacher footerBinding = null;

    /**
     * Copies the observer's head-news list into an array and stores it together with the new
     * banner, then rebuilds the rows when shouldUpdate is set: no items stored yet, a different
     * array reference, or a different banner reference.
     */
    private void onPitariUpdate(PitariUtil.PitariData data) {
        AdBanner newBanner = data.getAdBanner();
        List<Content.ContentsItem> headNews = data.getHeadNews();

        Content.ContentsItem[] concreteHeadNews = headNews.toArray(new Content.ContentsItem[0]);
        boolean shouldUpdate = (bannerItems == null || concreteHeadNews != bannerItems);
        bannerItems = concreteHeadNews;

        // The banner is compared by reference, so an equal but newly created AdBanner still counts
        // as a change and triggers a rebuild.
        if (banner == null || banner != newBanner) {
            banner = newBanner;
            shouldUpdate = true;
        }

        if (shouldUpdate) {
            rebuildItems();
        }
    }

    /**
     * Does nothing when the recycler has not been assigned yet, that is before onViewCreated.
     */
    private void scrollToTop() {
        if (recycler != null) {
            recycler.scrollToPosition(0);
        }
    }

    /**
     * Compares sections by their order strings parsed as integers, so "2" sorts before "10", where
     * string order would put it after. If either string fails to parse, the pair counts as equal;
     * List.sort is stable, so such sections keep their original relative order.
     */
    private static int compareByOrder(Content content, Content other) {
        try {
            return Integer.valueOf(Integer.parseInt(content.getOrder()))
                    .compareTo(Integer.parseInt(other.getOrder()));
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Rebuilds the whole row list from topContent and relies on the adapter created in
     * onViewCreated. It returns at once while no top contents are loaded, so match, news and
     * standings updates that arrive earlier show up only on a later rebuild.
     */
    private void rebuildItems() {
        if (topContent == null || topContent.getContents() == null || topContent.getContents().length == 0) {
            return;
        }

        List<Content> contents = new ArrayList<>();
        boolean isMatchOnlyMode = false;

        // Sections with an empty order are dropped. An AD_HEADER section anywhere turns on placing
        // the ad banner as the very first row; the section itself yields no row, because no branch
        // below matches its id.
        for (Content content : topContent.getContents()) {
            if (Content.ContentType.AD_HEADER.id.equals(content.getContentsID())) {
                isMatchOnlyMode = true;
            }
            if (!TextUtils.isEmpty(content.getOrder())) {
                contents.add(content);
            }
        }

        AdBanner adBanner = banner;
        contents.sort(HomeFragment::compareByOrder);

        ArrayList<Object> newItems = new ArrayList<>();

        // The ad banner row needs both the AD_HEADER section and a banner from the observer; with
        // either one absent, no row is added.
        if (isMatchOnlyMode && adBanner != null) {
            newItems.add(adBanner);
        }

        for (int i = 0; i < contents.size(); ++i) {
            Content contentSection = contents.get(i);
            String contentId = contentSection.getContentsID();
            boolean isFirst = i == 0;

            // A head-news section sits flush at the top, while any other first section gets a 20
            // dp spacer above it. Later sections pass !isFirst, so each add method places its own
            // spacer before its rows.
            if (isFirst && !Content.ContentType.HEAD_NEWS.id.equals(contentId)) {
                addDivider(newItems, 20);
            }

            // Once Pitari data has been fetched, non-empty observer items replace the section's
            // own items, and an empty result keeps the section as delivered. Before that fetch the
            // content is set to null, so addHeadNews finds no contents and adds no head-news row.
            if (Content.ContentType.HEAD_NEWS.id.equals(contentId)) {
                Content.ContentsItem[] items = bannerItems;

                if (PitariUtil.INSTANCE.isFetched()) {
                    if (items != null && items.length > 0) {
                        Content replacement = new Content(contentSection.getContentsID(), contentSection.getOrder(), items);
                        contentSection = replacement;
                    }
                } else {
                    contentSection = null;
                }
                TopContent.HeadNews headNews = new TopContent.HeadNews(contentSection);
                addHeadNews(newItems, !isFirst, headNews);
            } else if (Content.ContentType.MATCH_AREA.id.equals(contentId)) {
                addMatchArea(newItems, !isFirst);
            } else if (Content.ContentType.BANNER.id.equals(contentId)) {
                addBannerItem(newItems, !isFirst, contentSection);
            } else if (Content.ContentType.MATCH_DAY_AREA.id.equals(contentId)) {
                addMatchDayArea(newItems, !isFirst, contentSection);
            } else if (Content.ContentType.NEWS_VIDEO.id.equals(contentId)) {
                addNewsVideo(newItems, !isFirst);
            } else if (Content.ContentType.STANDING.id.equals(contentId)) {
                addStandings(newItems, !isFirst);
            } else if (Content.ContentType.GOODS.id.equals(contentId)) {
                addGoods(newItems, !isFirst, new TopContent.Goods(contentSection));
            } else if (Content.ContentType.FANZONE.id.equals(contentId)) {
                addFanZone(newItems, !isFirst, new TopContent.FanZone(contentSection));
            } else if (Content.ContentType.PLAYERS.id.equals(contentId)) {
                // Players and schedule are drawn as adjacent link rows: whichever of the pair
                // comes second skips its spacer, so the two appear as one block with a single
                // spacer above it.
                boolean followsSchedule = (!isFirst)
                        ? contents.get(i - 1).getContentsID().equals(Content.ContentType.SCHEDULE.id)
                        : false;
                addPlayers(newItems, !isFirst && !followsSchedule);
            } else if (Content.ContentType.SCHEDULE.id.equals(contentId)) {
                // Mirror of the players check: a schedule directly after players gets no spacer.
                boolean followsPlayers = (!isFirst)
                        ? contents.get(i - 1).getContentsID().equals(Content.ContentType.PLAYERS.id)
                        : false;

                // Only the first item is used: its destination URL, external flag and a title
                // picked by locale from the two title fields.
                if (hasContents(contentSection)) {
                    Content.ContentsItem scheduleItem = contentSection.getContentsItem()[0];
                    String url = scheduleItem.getDestinationURL();
                    boolean externalWeb = scheduleItem.isDestinationExternal();
                    String title = LocalizedText.pickByLocale(scheduleItem.getDestinationTitle(), scheduleItem.getDestinationTitleEN());

                    addSchedule(newItems, !isFirst && !followsPlayers, url, title, externalWeb);
                }
            } else if (Content.ContentType.SEE_ALL_NEWS.id.equals(contentId)) {
                if (hasContents(contentSection)) {
                    addSeeAllNews(newItems);
                }
            } else if (Content.ContentType.SEE_ALL_VIDEO.id.equals(contentId)) {
                if (hasContents(contentSection)) {
                    addSeeAllVideo(newItems);
                }
            } else if (Content.ContentType.FOOTER_BANNER.id.equals(contentId) && hasContents(contentSection)) {
                addDivider(newItems, 30);
                addFooterBanner(newItems, contentSection);
            }
        }

        // A closing 30 dp spacer ends every build. The list reaches the adapter only when it
        // differs from the current rows by List.equals, which relies on each row type's equals; an
        // identical rebuild leaves the adapter and scroll position untouched.
        addDivider(newItems, 30);
        if (!newItems.equals(homeItems)) {
            homeItems = newItems;
            adapter.updateItems(homeItems, scrollToTop);
        }
    }

    /**
     * Keeps at most the first four news entries as rows, for example ten entries give four and
     * three give three, then rebuilds. While no news has arrived it returns without rebuilding.
     */
    private void trimNews() {
        if (news == null) {
            return;
        }

        int size = news.length;

        if (news.length > 4) {
            size = 4;
        }

        News[] newTopNews = new News[size];

        System.arraycopy(news, 0, newTopNews, 0, size);

        topNews = newTopNews;

        rebuildItems();
    }

    /**
     * Picks the standings rows. With fewer than five entries all of them are kept. Otherwise it
     * finds the entry whose id equals the fixed team id and copies a five-entry window around it;
     * if no entry matches, topStandings keeps its previous value and nothing is rebuilt.
     */
    private void trimStandings() {
        if (standings == null) {
            return;
        }

        StandingsEntry[] newStandings;

        if (standings.length < 5) {
            newStandings = new StandingsEntry[standings.length];

            System.arraycopy(standings, 0, newStandings, 0, standings.length);

            topStandings = newStandings;

            rebuildItems();
        } else {
            final String team_id = "136";
            int index = -1;

            for (int i = 0; i < standings.length; ++i) {
                StandingsEntry entry = standings[i];

                if (team_id.equals(entry.id)) {
                    index = i;
                    break;
                }
            }

            if (index == -1) {
                return;
            }

            // Window start: two places above the team when two entries fit on both sides, the last
            // five when the team is in the bottom two, and the first five when it is in the top
            // two. With 18 entries, index 10 starts at 8 (entries 8 to 12), index 16 starts at 13,
            // and index 1 starts at 0.
            if (index > 1 && index < standings.length - 2) {
                index -= 2;
            } else if (index > 1) {
                index = standings.length - 5;
            } else {
                index = 0;
            }

            newStandings = new StandingsEntry[5];

            topStandings = newStandings;

            System.arraycopy(standings, index, newStandings, 0, newStandings.length);

            rebuildItems();
        }
    }

    /**
     * True only for a non-null section with a non-null, non-empty item array; the add methods use
     * it to drop empty sections so that no blank rows or orphan spacers appear.
     */
    private boolean hasContents(Content content) {
        if (content == null) {
            return false;
        }

        if (content.getContentsItem() == null) {
            return false;
        }

        return content.getContentsItem().length > 0;
    }

    /**
     * Adds each trimmed news entry as its own row after an optional 10 dp spacer, and adds nothing
     * at all until news has arrived.
     */
    private void addNewsVideo(ArrayList<Object> newItems, boolean shouldAddDivider) {
        if (topNews == null || topNews.length <= 0) {
            return;
        }

        if (shouldAddDivider) {
            addDivider(newItems, 10);
        }

        Collections.addAll(newItems, topNews);
    }

    /**
     * The standings window goes in as a single array row, which the adapter renders as one
     * embedded list through bindStandings.
     */
    private void addStandings(ArrayList<Object> newItems, boolean shouldAddDivider) {
        if (topStandings == null || topStandings.length <= 0) {
            return;
        }

        if (shouldAddDivider) {
            addDivider(newItems, 20);
        }

        newItems.add(topStandings);
    }

    /**
     * The players row carries no data and is added whether or not other content exists.
     */
    private void addPlayers(ArrayList<Object> newItems, boolean shouldAddDivider) {
        if (shouldAddDivider) {
            addDivider(newItems, 20);
        }

        newItems.add(new TopContent.Players());
    }

    /**
     * The match bar row is always added, as an empty array before matches arrive, because the
     * adapter picks its binder by the Match[] class and bindMatches receives the array itself.
     */
    private void addMatchArea(ArrayList<Object> newItems, boolean shouldAddDivider) {
        if (shouldAddDivider) {
            addDivider(newItems, 10);
        }

        if (matches == null) {
            newItems.add(new Match[0]);
        } else {
            newItems.add(matches);
        }
    }

    /**
     * Head news, banner, fan zone, goods and match-day sections share one rule: an empty section
     * adds neither a row nor a spacer, so no gap is left behind.
     */
    private void addHeadNews(ArrayList<Object> newItems, boolean shouldAddDivider, TopContent.HeadNews bannerItem) {
        if (!hasContents(bannerItem.content())) {
            return;
        }

        if (shouldAddDivider) {
            addDivider(newItems, 10);
        }

        newItems.add(bannerItem);
    }

    private void addBannerItem(ArrayList<Object> newItems, boolean shouldAddDivider, Content content) {
        if (!hasContents(content)) {
            return;
        }

        if (shouldAddDivider) {
            addDivider(newItems, 20);
        }

        newItems.add(new TopContent.Banner(content));
    }

    private void addFanZone(ArrayList<Object> newItems, boolean shouldAddDivider, TopContent.FanZone fanzone) {
        if (!hasContents(fanzone.content())) {
            return;
        }

        if (shouldAddDivider) {
            addDivider(newItems, 10);
        }

        newItems.add(fanzone);
    }

    private void addGoods(ArrayList<Object> newItems, boolean shouldAddDivider, TopContent.Goods goods) {
        if (!hasContents(goods.content())) {
            return;
        }

        if (shouldAddDivider) {
            addDivider(newItems, 10);
        }

        newItems.add(goods);
    }

    /**
     * The SeeAll values are shared constants; bindSeeAll and onSeeAllClicked tell them apart by
     * identity.
     */
    private void addSeeAllNews(ArrayList<Object> newItems) {
        newItems.add(TopContent.SeeAll.NEWS);
    }

    private void addSeeAllVideo(ArrayList<Object> newItems) {
        newItems.add(TopContent.SeeAll.VIDEO);
    }

    /**
     * Each match-day item becomes its own row followed by a 10 dp spacer, so two items give item,
     * spacer, item, spacer after the optional leading spacer.
     */
    private void addMatchDayArea(ArrayList<Object> newItems, boolean shouldAddDivider, Content matchDayArea) {
        if (!hasContents(matchDayArea)) {
            return;
        }

        if (shouldAddDivider) {
            addDivider(newItems, 10);
        }

        Content.ContentsItem[] items = matchDayArea.getContentsItem();
        for (Content.ContentsItem item : items) {
            newItems.add(new TopContent.MatchDayArea(item));
            addDivider(newItems, 10);
        }
    }

    private void addSchedule(ArrayList<Object> newItems,
                             boolean shouldAddDivider,
                             String url,
                             String title,
                             boolean externalWeb) {
        if (shouldAddDivider) {
            addDivider(newItems, 20);
        }

        newItems.add(new TopContent.Schedule(title, url, externalWeb));
    }

    private void addFooterBanner(ArrayList<Object> newItems, Content footerBanner) {
        newItems.add(new TopContent.FooterBanner(footerBanner));
    }

    /**
     * Divider height is given in dp; bindDivider converts it to pixels when the row is bound.
     */
    private void addDivider(ArrayList<Object> newItems, int height) {
        newItems.add(new TopContent.Divider(height));
    }

    /**
     * Pushes link settings from top contents into MainActivity. For each footer goods, footer
     * tickets, see-all news and see-all video section it takes the first item's destination URL,
     * its locale-picked title and its external flag and passes them to that section's activity
     * setters. Any exception, such as no attached activity, a host of another type or null
     * contents, is swallowed so that the rows are still rebuilt afterwards.
     */
    private void applyTopContentActions() {
        try {
            MainActivity activity = (MainActivity) requireActivity();

            for (Content content : topContent.getContents()) {
                String contentsID = content.getContentsID();
                if (hasContents(content)) {
                    Content.ContentsItem item = content.getContentsItem()[0];
                    if (Content.ContentType.FOOTER_GOODS.id.equals(contentsID)) {
                        activity.setGoodsUrl(item.getDestinationURL());
                        activity.setFanClubUrl(LocalizedText.pickByLocale(item.getDestinationTitle(), item.getDestinationTitleEN()));
                        activity.setGoodsLinkEnabled(item.isDestinationExternal());
                    } else if (Content.ContentType.FOOTER_TICKETS.id.equals(contentsID)) {
                        activity.setTicketsUrl(item.getDestinationURL());
                        activity.setStoreUrl(LocalizedText.pickByLocale(item.getDestinationTitle(), item.getDestinationTitleEN()));
                        activity.setTicketsLinkEnabled(item.isDestinationExternal());
                    } else if (Content.ContentType.SEE_ALL_NEWS.id.equals(contentsID)) {
                        activity.setNewsSeeAllUrl(item.getDestinationURL());
                        activity.setNewsSeeAllTitle(LocalizedText.pickByLocale(item.getDestinationTitle(), item.getDestinationTitleEN()));
                        activity.setNewsSeeAllEnabled(item.isDestinationExternal());
                    } else if (Content.ContentType.SEE_ALL_VIDEO.id.equals(contentsID)) {
                        activity.setYoutubeSeeAllUrl(item.getDestinationURL());
                        activity.setYoutubeSeeAllTitle(LocalizedText.pickByLocale(item.getDestinationTitle(), item.getDestinationTitleEN()));
                        activity.setYoutubeSeeAllEnabled(item.isDestinationExternal());
                    }
                }
            }

        } catch (Exception ignored) {
        }

        rebuildItems();
    }

    /**
     * Launches an external browser window at the specified URL.
     */
    private void openExternalUrl(final String url) {
        // ACTION_VIEW with the parsed URI lets the system choose which app handles the link.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Opens the in-app WebActivity, passing the URL, the title and a navigation-bar flag as extras
     * under fixed string keys.
     */
    private void openInWebView(String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        Bundle extras = new Bundle();
        extras.putString("url", url);
        extras.putString("title", title);
        extras.putBoolean("is_navigation_bar_visible", true);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * Chooses the small, medium or large image URL of an item by the ImageVariant picked for the
     * current context, with every other variant falling back to large. Returns null for a null
     * item or when the fragment has no context, and bindMatchDayArea then skips the image load.
     */
    private String pickImageUrl(Content.ContentsItem contentsItem) {
        if (contentsItem == null) {
            return null;
        }

        Context context = null;

        try {
            context = requireContext();
        } catch (Exception ignored) {
            return null;
        }

        ImageVariant imageVariant = ImageVariant.pick(context);

        String url = null;
        switch (imageVariant) {
            case SMALL:
                url = contentsItem.getImageSmallURL();
                break;
            case MEDIUM:
                url = contentsItem.getImageMediumURL();
                break;
            default:
                url = contentsItem.getImageLargeURL();
                break;
        }

        return url;
    }

    /**
     * Shows cached top contents first so that rows appear before the network answers, then fetches
     * fresh JSON. In debug mode only the cache is used, and contentLoaded is set so that onStart
     * does not retry. A failed request is ignored and leaves contentLoaded false, so the next
     * onStart fetches again.
     */
    private void loadTopContent() {
        try {
            // An IllegalArgumentException from the cache is ignored and leaves topContent as it
            // was, so rows keep their previous source.
            topContent = SoldanorCache.load(context, "top_contents", TopContent.class);

            applyTopContentActions();

        } catch (IllegalArgumentException ignore) {
        }

        if (AppState.debugEnabled) {
            contentLoaded = true;
            return;
        }

        // The English endpoint is used only when the app language equals the English language
        // code; every other language uses the default URL.
        String url = getString(ThemeIds.topContentsUrl);
        String langCode = Locale.ENGLISH.getLanguage();

        if (langCode.equals(AppState.languageCode)) {
            url = getString(ThemeIds.topContentsUrlEn);
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url,
                null,
                this::onTopContentLoaded,
                HomeFragment::onLoadError);

        requestQueue.add(request);
    }

    private static void onLoadError(VolleyError error) {
    }

    /**
     * Parses the response into TopContent and caches it for the next start, ignoring cache write
     * failures. A parse failure clears topContent and contentLoaded, so later rebuilds return
     * early and the next onStart retries. Success marks the content loaded and applies its
     * actions, which also rebuilds the rows.
     */
    private void onTopContentLoaded(JSONObject response) {
        try {
            topContent = new TopContent(response);

            try {
                SoldanorCache.save(context, "top_contents", topContent);
            } catch (IllegalArgumentException ignore) {
            }

        } catch (JSONException exc) {
            topContent = null;
            contentLoaded = false;
            return;
        }

        contentLoaded = true;
        applyTopContentActions();
    }

    private HeadNewsAdapter createHeadNewsAdapter(List<Content.ContentsItem> items) {
        return new HeadNewsAdapter(items, this::onHeadNewsItemClicked);
    }

    /**
     * Binds the head-news carousel: sizes the pager, reuses or replaces the auto-scroll attacher,
     * and sets up the page indicator.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void bindHeadNews(IndicatorPagerBinding binding, TopContent.HeadNews newsItem) {
        List<Content.ContentsItem> items = Arrays.asList(newsItem.content().getContentsItem());

        ViewPager2 headNewsViewPager = binding.pager;
        CircleIndicator indicator = binding.indicator;

        if (items.isEmpty()) {
            headNewsViewPager.setVisibility(View.GONE);
        } else headNewsViewPager.setVisibility(View.VISIBLE);

        Context context = binding.getRoot().getContext();
        // Pages are 16:9 at screen width minus a margin on each side, with a wider margin when
        // there are several pages. On a 1080 px screen at density 3 with several items, the margin
        // is 48 px and each page 984 px wide and 553 px tall.
        float marginDp = (items.size() > 1) ? 16 : 10;

        float marginPx = DimenUtils.dpToPx(context, marginDp);
        float itemWidthPx = DimenUtils.screenWidthPx(context) - (marginPx * 2);
        float itemHeightPx = itemWidthPx * 9 / 16;

        binding.pager.getLayoutParams().height = (int) itemHeightPx;
        headNewsViewPager.setPageTransformer(ParallaxTransformer.create(context, 16, 8));

        Function0<AutoScrollAdapter> adapterProvider = () -> createHeadNewsAdapter(items);
        headNewsViewPager.setOffscreenPageLimit(1);

        AutoScrollAdapter.AutoScrollAttacher headNewsAdapterBinding;

        // The attacher is reused only when the new items equal the old ones position by position.
        // Otherwise the old page callback is unregistered before a new attacher is built, so the
        // pager stops calling the previous adapter's callback.
        if (headNewsBinding == null) {
            headNewsAdapterBinding = new AutoScrollAdapter.AutoScrollAttacher(adapterProvider.invoke());
            Timber.d("bind: items %d", items.size());
        } else {
            boolean changed = true;

            if (items.size() == headNewsBinding.adapter.items.size()) {
                changed = false;

                for (int i = 0; i < items.size(); ++i) {
                    Content.ContentsItem item = items.get(i);
                    if (!item.equals(headNewsBinding.adapter.items.get(i))) {
                        changed = true;
                        break;
                    }
                }
            }

            if (changed) {
                Timber.d("bind: changed items %d", items.size());
                headNewsViewPager.unregisterOnPageChangeCallback(headNewsBinding.pageChangeListener);
                headNewsAdapterBinding = new AutoScrollAdapter.AutoScrollAttacher(adapterProvider.invoke());
            } else {
                Timber.d("bind: not changed items %d", items.size());
                headNewsAdapterBinding = headNewsBinding;
            }
        }

        // attach gets the indicator's select method and a supplier of the pager. The field is
        // updated afterwards so that the next bind compares against these items.
        headNewsAdapterBinding.attach(indicator::selectIndicator, () -> headNewsPager(binding));
        headNewsBinding = headNewsAdapterBinding;

        // The indicator shows only for more than one page. It starts at the real index of the
        // pager's current item, so a rebind keeps the highlighted dot in step with the visible
        // page.
        if (items.size() > 1) {
            int index = headNewsAdapterBinding.adapter.toRealPosition(headNewsViewPager.getCurrentItem());

            indicator.setVisibility(View.VISIBLE);
            indicator.showIndicators(items.size(), index);
        } else {
            indicator.setVisibility(View.GONE);
            indicator.clearIndicators();
        }
    }

    /**
     * Static pager accessors, used as the pager suppliers passed to each carousel's attach call.
     */
    private static ViewPager2 headNewsPager(IndicatorPagerBinding binding) {
        return binding.pager;
    }

    private static ViewPager2 bannerPager(CarouselBinding binding) {
        return binding.pager;
    }

    private static ViewPager2 footerPager(CardCarouselBinding binding) {
        return binding.pager;
    }

    /**
     * Loads the ad image with Glide and picks the click title from the localized destination
     * titles, falling back to the common banner title string; a click opens the banner URL in the
     * web view.
     */
    private void bindBanner(ConstraintImageBinding binding, AdBanner adBanner) {
        Glide.with(this).load(adBanner.imageURL()).into(binding.imageView);

        String title = LocalizedText.pickLocalized(adBanner.destinationTitle(),
                adBanner.destinationTitleEN(),
                getString(CommonStrings.homeBannerTitle));

        binding.getRoot().setOnClickListener(v -> onBannerClicked(adBanner, title, v));
    }

    public void bindNews(SimpleViewHolder holder, News newsItem) {
        // Rows are typed as News, but this binder reads NewsArticle fields, so each entry must be
        // a NewsArticle; a null entry leaves the row untouched.
        NewsArticle article = (NewsArticle) newsItem;

        if (article == null) {
            return;
        }

        View itemView = holder.itemView;

        TextView dateView = itemView.findViewById(ViewIds.newsDate);
        TextView titleView = itemView.findViewById(ViewIds.homeTitle);
        ImageView imgView = itemView.findViewById(ViewIds.homeImage);
        ImageView badgeView = itemView.findViewById(ViewIds.newsVideoBadge);

        // Dates are formatted as year/month/day in the locale of the app language.
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", new Locale(AppState.languageCode));
        String datetime = dateFormat.format(article.datetime);

        dateView.setText(datetime);
        titleView.setText(article.title);

        String url = article.imgURL;

        // The picture URL replaces imgURL when imgURL is null or the type is "article"; the video
        // badge shows only for the "youtube" type and is hidden otherwise, so recycled rows do not
        // keep a stale badge.
        if (url == null || "article".equals(article.type)) {
            url = article.pictureUrl;
        }

        if ("youtube".equals(article.type)) {
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }

        Glide.with(imgView).load(url).into(imgView);

        // The click handler forwards the article to the listener and does nothing while no
        // listener is set.
        itemView.setOnClickListener(v -> onArticleClicked(article, v));
    }

    private void onArticleClicked(NewsArticle article, View view) {
        if (listener != null) {
            listener.openArticle(article);
        }
    }

    /**
     * Only the height changes per divider; it is converted from dp to whole pixels on the view's
     * own context.
     */
    public void bindDivider(SimpleViewHolder holder, TopContent.Divider divider) {
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        params.height = DimenUtils.dpToPxInt(holder.itemView.getContext(), divider.height());
        holder.itemView.setLayoutParams(params);
    }

    public void bindSeeAll(SimpleViewHolder holder, TopContent.SeeAll seeAllItem) {
        TextView titleView = holder.itemView.findViewById(ViewIds.homeTitle);

        if (seeAllItem == TopContent.SeeAll.NEWS) {
            titleView.setText(CommonStrings.homeSeeAllNews);
        } else if (seeAllItem == TopContent.SeeAll.VIDEO) {
            titleView.setText(CommonStrings.homeSeeAllVideos);
        }

        holder.itemView.setOnClickListener(v -> onSeeAllClicked(seeAllItem, v));
    }

    /**
     * The players row has no data of its own, so its title, icon and click target are fixed.
     */
    public void bindPlayers(SimpleViewHolder holder, TopContent.Players players) {
        TextView titleView = holder.itemView.findViewById(ViewIds.homeTitle);
        ImageView imgView = holder.itemView.findViewById(ViewIds.homeIcon);

        titleView.setText(CommonStrings.homePlayers);
        imgView.setImageResource(DrawableIds.homePlayers);

        holder.itemView.setOnClickListener(this::onPlayersClicked);
    }

    /**
     * Hands the fan-zone items and handlers to a Compose helper: item clicks go to the listener's
     * openTeam, while the web-view and external-URL openers are passed for its links.
     */
    public void bindFanZone(SimpleViewHolder holder, TopContent.FanZone fanZoneItem) {
        View itemView = holder.itemView;

        ComposeView fanZoneComposeView = itemView.findViewById(ViewIds.fanZoneView);

        FanZoneViewKt.configFanZoneView(fanZoneComposeView,
                fanZoneItem.content().getContentsItem(),
                this::onFanZoneItemClicked,
                this::openInWebView,
                this::openExternalUrl);
    }

    /**
     * A new ProductAdapter is set on each bind; a click opens the item in the browser or the web
     * view according to its external flag.
     */
    public void bindGoods(SimpleViewHolder holder, TopContent.Goods goods) {
        RecyclerView recyclerView = holder.itemView.findViewById(ViewIds.goodsList);

        recyclerView.setAdapter(new ProductAdapter(goods.content().getContentsItem(), this::onGoodsItemClicked));
    }

    private void onGoodsItemClicked(View view, Content.ContentsItem item) {
        String url = item.getDestinationURL();
        String title = LocalizedText.pickByLocale(item.getDestinationTitle(), item.getDestinationTitleEN());

        if (item.isDestinationExternal()) {
            openExternalUrl(url);
        } else {
            openInWebView(url, title);
        }
    }

    /**
     * Title and icon are fixed; the schedule's URL, title and external flag are only used when the
     * row is clicked.
     */
    public void bindSchedule(SimpleViewHolder holder, TopContent.Schedule schedule) {
        View itemView = holder.itemView;
        TextView titleView = itemView.findViewById(ViewIds.homeTitle);
        ImageView imageView = itemView.findViewById(ViewIds.homeIcon);

        titleView.setText(CommonStrings.homeSchedule);
        imageView.setImageResource(DrawableIds.homeSchedule);

        itemView.setOnClickListener(view -> onScheduleClicked(schedule, view));
    }

    /**
     * Loads the size-matched image when one is available; clicks go to the stamp activity through
     * onBelveTixClicked.
     */
    private void bindMatchDayArea(SimpleViewHolder holder, TopContent.MatchDayArea matchDayArea) {
        View itemView = holder.itemView;
        ImageView imageView = itemView.findViewById(ViewIds.homeImage);
        String url = pickImageUrl(matchDayArea.contentsItem());

        if (!TextUtils.isEmpty(url)) {
            Glide.with(imageView).load(url).into(imageView);
        }

        itemView.setOnClickListener(this::onBelveTixClicked);
    }

    /**
     * Turns the row into an item list that is empty for a null row, content or item array. An
     * empty list clears the adapter, hides the carousel and clears the indicator.
     */
    private void bindFooterBanner(CardCarouselBinding footer, TopContent.FooterBanner item) {
        Content content = NullSafeUtils.mapIfPresent(item, TopContent.FooterBanner::content);
        Content.ContentsItem[] contentsItems = NullSafeUtils.mapIfPresent(content, Content::getContentsItem);
        List<Content.ContentsItem> items = CollectionUtils.asListOrEmpty(contentsItems);

        if (items.size() == 0) {
            footer.pager.setAdapter(null);
            footer.getRoot().setVisibility(View.GONE);
            footer.indicator.clearIndicators();
        } else {
            footer.getRoot().setVisibility(View.VISIBLE);
            // The attacher is reused while the items stay the same, and replaced with one built
            // on the new items when they change.
            if (footerBinding == null || !items.equals(footerBinding.adapter.items)) {
                if (footerBinding != null) {
                    footer.pager.unregisterOnPageChangeCallback(footerBinding.pageChangeListener);
                }
                footerBinding = new AutoScrollAdapter.AutoScrollAttacher(new BannerAdapter(items));
            }
            footerBinding.attach(footer.indicator::selectIndicator, () -> footerPager(footer));

            // The indicator is hidden for a single card; otherwise it is reset to the first dot on
            // each bind.
            if (items.size() == 1) {
                footer.indicator.setVisibility(View.GONE);
            } else {
                footer.indicator.setVisibility(View.VISIBLE);
                footer.indicator.showIndicators(items.size(), 0);
            }
        }
    }

    /**
     * Follows the footer carousel's rules, using a BannerCarouselAdapter whose pages open URLs
     * externally or in the web view. A new adapter is built on each bind but is only used when the
     * attacher is replaced.
     */
    private void bindBannerSection(CarouselBinding binding, TopContent.Banner bannerItem) {
        List<Content.ContentsItem> items = CollectionUtils.asListOrEmpty(bannerItem.content().getContentsItem());

        if (items.isEmpty()) {
            binding.pager.setAdapter(null);
            binding.getRoot().setVisibility(View.GONE);
            binding.indicator.clearIndicators();
        } else {
            binding.getRoot().setVisibility(View.VISIBLE);

            AutoScrollAdapter adapter = new BannerCarouselAdapter(items, this::openExternalUrl, this::openInWebView);
            // Same rule as the footer: the attacher is replaced only when the items change.
            if (bannerBinding == null || !items.equals(bannerBinding.adapter.items)) {
                if (bannerBinding != null) {
                    binding.pager.unregisterOnPageChangeCallback(bannerBinding.pageChangeListener);
                }
                bannerBinding = new AutoScrollAdapter.AutoScrollAttacher(adapter);
            }
            bannerBinding.attach(binding.indicator::selectIndicator, () -> bannerPager(binding));

            if (items.size() == 1) {
                binding.indicator.setVisibility(View.GONE);
            } else {
                binding.indicator.setVisibility(View.VISIBLE);
                binding.indicator.showIndicators(items.size(), 0);
            }
        }
    }

    /**
     * Clicks on a standings row and on the header both lead to the match list.
     */
    public void bindStandings(SimpleViewHolder holder, StandingsEntry[] standings) {
        View itemView = holder.itemView;
        RecyclerView recyclerView = itemView.findViewById(ViewIds.homeStandingsList);
        recyclerView.setAdapter(new StandingsAdapter(standings, matchStyle, this::onMatchListClicked));
        itemView.setOnClickListener(this::onStandingsHeaderClicked);
    }

    /**
     * Passes the current style resolver and restores the last selected page, so a rebind after a
     * style change keeps the same match in view.
     */
    public void bindMatches(SimpleViewHolder holder, Match[] matches) {
        View itemView = holder.itemView;

        MultiMatchBar multiMatchBar = itemView.findViewById(ViewIds.homeMatchBar);

        multiMatchBar.setMatches(matches, matchStyle);

        multiMatchBar.setListener(this);
        multiMatchBar.setCurrentItem(selectedPage);
    }

    /**
     * Stores the new resolver and rebinds every row so that match and standings rows pick it up;
     * the row list itself is unchanged, so no rebuild is needed.
     */
    private void updateMatchStyle(StringResolver matchStyle) {
        this.matchStyle = matchStyle;

        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
    }

    private void onFanZoneItemClicked(String url) {
        listener.openTeam(url);
    }

    /**
     * Logs a page-view event with the match key and a title built from the home and away names,
     * then asks the listener to open the match; does nothing without a listener or a match.
     */
    @Override
    public void onMatchClicked(Match match) {
        if (listener != null && match != null) {
            PageViewTracker.forElement("Top", "Match")
                    .addParam("id", match.matchKey)
                    .addParam("title", StringUtils.toDisplayText(match.homeName) + " - " + StringUtils.toDisplayText(match.awayName))
                    .send();

            listener.openMatch(match.matchKey);
        }
    }

    /**
     * Opens a fixed players page in the web view under the localized players title.
     */
    private void onPlayersClicked(View view) {
        String playersUrl = "https://www.club.example/profile/?source=app";
        String title = getString(CommonStrings.homePlayersTitle);

        openInWebView(playersUrl, title);
    }

    /**
     * External schedules open in the browser; all others go to the listener with their URL and
     * title.
     */
    private void onScheduleClicked(TopContent.Schedule schedule, View view) {
        if (schedule.externalWeb()) {
            openExternalUrl(schedule.url());
        } else {
            listener.openSchedule(schedule.url(), schedule.title());
        }
    }

    private void onMatchListClicked(View view) {
        if (listener != null) {
            listener.openMatchList();
        }
    }

    private void onStandingsHeaderClicked(View view) {
        if (listener != null) {
            listener.openMatchList();
        }
    }

    /**
     * Logs the click with the destination URL and title, then opens the destination externally or
     * in the web view according to the item's flag.
     */
    private void onHeadNewsItemClicked(View view, Content.ContentsItem item) {
        String destinationURL = item.getDestinationURL();
        String destinationTitle = LocalizedText.pickByLocale(item.getDestinationTitle(), item.getDestinationTitleEN());

        PageViewTracker.forElement("Top", "HeadNews")
                .addParam("id", destinationURL)
                .addParam("title", destinationTitle)
                .send();

        if (item.isDestinationExternal()) {
            openExternalUrl(destinationURL);
        } else {
            openInWebView(destinationURL, destinationTitle);
        }
    }

    /**
     * Logs the click and launches the stamp activity only when the host is MainActivity; a
     * detached fragment's exception is swallowed.
     */
    private void onBelveTixClicked(View view) {
        PageViewTracker.forElement("Top", "BelveTix").send();
        try {
            FragmentActivity activity = requireActivity();

            if (activity instanceof MainActivity) {
                ((MainActivity) activity).launchStampActivity();
            }
        } catch (Exception ignored) {
        }
    }

    public void setListener(HomeListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the banner URL in the web view under the title chosen in bindBanner.
     */
    private void onBannerClicked(AdBanner banner, String title, View view) {
        String url = banner.url();
        openInWebView(url, title);
    }

    private void onSeeAllClicked(TopContent.SeeAll item, View view) {
        if (listener == null) {
            return;
        }

        if (item == TopContent.SeeAll.NEWS) {
            listener.openNewsList();
        } else if (item == TopContent.SeeAll.VIDEO) {
            listener.openVideoList();
        }
    }

    /**
     * A RefreshTopContent event does not fetch at once; it clears contentLoaded, so the next
     * onStart calls loadTopContent.
     */
    private void onNavigationEvent(BridgeEvent event) {
        if (event instanceof BridgeEvent.RefreshTopContent) {
            contentLoaded = false;
        }
    }

    /**
     * Creates the Volley queue once per fragment instance; onStart and onStop start and stop it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = requireContext();
        requestQueue = Volley.newRequestQueue(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(StringIds.fragmentHome, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        PageViewTracker.trackPageView("NewHomeViewController");

        // In debug mode no match client is created, so the match bar keeps its empty array, and
        // onStart and onStop skip the null client.
        if (!AppState.debugEnabled) {
            matchFeed = new MatchesClient(context, new MatchesCallback());
        }
        newsFeed = new NewsClient(context, new NewsCallback());
        leagueFeed = new StandingsClient(context, "j1league", new StandingsCallback());

        recycler = view.findViewById(ViewIds.homeList);

        // Bind home

        adapter = new MultiTypeAdapter();

        // Each row class is tied to a layout or view binding and a bind method. These
        // registrations must cover every object rebuildItems adds, and the match and standings
        // rows are keyed by their array classes.
        adapter.registerBinding(AdBanner.class, ConstraintImageBinding::inflate, this::bindBanner);
        adapter.registerBinding(TopContent.HeadNews.class, IndicatorPagerBinding::inflate, this::bindHeadNews);
        adapter.registerBinder(News.class, StringIds.homeNewsItem, this::bindNews);
        adapter.registerBinder(TopContent.SeeAll.class, StringIds.homeSeeAll, this::bindSeeAll);
        adapter.registerBinder(TopContent.Players.class, StringIds.homeLinkItem, this::bindPlayers);
        adapter.registerBinder(TopContent.Schedule.class, StringIds.homeLinkItem, this::bindSchedule);
        adapter.registerBinder(TopContent.Goods.class, StringIds.homeGoods, this::bindGoods);
        adapter.registerBinder(StandingsEntry[].class, StringIds.homeStandings, this::bindStandings);
        adapter.registerBinder(Match[].class, StringIds.homeMatches, this::bindMatches);
        adapter.registerBinding(TopContent.Banner.class, CarouselBinding::inflate, this::bindBannerSection);
        adapter.registerBinder(TopContent.Divider.class, StringIds.homeDivider, this::bindDivider);
        adapter.registerBinder(TopContent.FanZone.class, StringIds.homeFanZone, this::bindFanZone);
        adapter.registerBinder(TopContent.MatchDayArea.class, StringIds.homeMatchDay, this::bindMatchDayArea);
        adapter.registerBinding(TopContent.FooterBanner.class, CardCarouselBinding::inflate, this::bindFooterBanner);

        // The adapter starts with the current rows, so a recreated view shows the last built list
        // before any source calls back.
        adapter.updateItems(homeItems, null);

        recycler.setAdapter(adapter);

        // Bind App Language
        observable.bindLife(getViewLifecycleOwner(), this::updateMatchStyle);

        // Bind Bridge Event
        BridgeBus.INSTANCE.registerBridgeEventListener(getViewLifecycleOwner(), this::onNavigationEvent);
    }

    @Override
    public boolean shouldInterceptBack() {
        return true;
    }

    /**
     * Starts the queue and connects the clients, then fetches top contents unless they are already
     * loaded.
     */
    @Override
    public void onStart() {
        super.onStart();

        requestQueue.start();

        if (matchFeed != null) {
            matchFeed.connect();
        }
        newsFeed.connect();
        leagueFeed.connect();

        if (!contentLoaded) {
            loadTopContent();
        }
    }

    /**
     * Mirrors onStart: stops the queue and disconnects each client that onStart connected.
     */
    @Override
    public void onStop() {
        super.onStop();

        requestQueue.stop();

        if (matchFeed != null) {
            matchFeed.disconnect();
        }
        newsFeed.disconnect();
        leagueFeed.disconnect();
    }

    /**
     * The Pitari observer is registered only while the fragment is resumed, paired with the
     * removal in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();

        PitariUtil.INSTANCE.addObserver(pitariListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        PitariUtil.INSTANCE.removeObserver(pitariListener);
    }

    /**
     * Remembered so that bindMatches can restore the page after a rebind.
     */
    @Override
    public void onPageSelected(int position) {
        this.selectedPage = position;
    }

    /**
     * Ignores a delivery that equals the current matches element by element; otherwise it stores
     * the delivery and publishes the live match.
     */
    private class MatchesCallback extends MatchesListener.MatchesListenerStub {
        @Override
        public void onMatches(Match[] newMatches) {
            if (matches != null && newMatches.length == matches.length) {
                boolean same = true;

                for (int i = 0; i < matches.length; ++i) {
                    if (!matches[i].equals(newMatches[i])) {
                        same = false;
                        break;
                    }
                }

                if (same) {
                    return;
                }
            }

            matches = newMatches;
            pickLiveMatch();
        }
    }

    /**
     * Stores the first match flagged current in AppState.currentMatch, or null when none is
     * flagged, then rebuilds the rows.
     */
    private void pickLiveMatch() {
        Match live = null;

        if (matches != null && matches.length > 0) {
            for (Match match : matches) {
                if (match.current) {
                    live = match;
                    break;
                }
            }
        }

        AppState.currentMatch = live;

        rebuildItems();
    }

    /**
     * Skips a delivery that equals the current news element by element; otherwise it stores the
     * delivery and trims it to the shown rows.
     */
    private class NewsCallback extends NewsListener.NewsListenerStub {
        @Override
        public void onNews(News[] newNews) {
            if (news != null && newNews.length == news.length) {
                boolean same = true;

                for (int i = 0; i < news.length; ++i) {
                    if (!news[i].equals(newNews[i])) {
                        same = false;
                        break;
                    }
                }

                if (same) {
                    return;
                }
            }

            news = newNews;

            trimNews();

        }
    }

    /**
     * Skips the same array instance and lists equal element by element. A null delivery is stored,
     * after which trimStandings returns and topStandings keeps its last window.
     */
    private class StandingsCallback extends StandingsListener.Stub {
        @Override
        public void onStandingsUpdated(StandingsEntry[] newEntries) {
            if (standings == newEntries) {
                return;
            } else if (standings != null && newEntries != null && newEntries.length == standings.length) {
                boolean same = true;

                for (int i = 0; i < standings.length; ++i) {
                    if (!standings[i].equals(newEntries[i])) {
                        same = false;
                        break;
                    }
                }

                if (same) {
                    return;
                }
            }

            standings = newEntries;

            trimStandings();
        }
    }

    /**
     * Navigation callbacks implemented by the host; the fragment only decides which callback a
     * click maps to and with which values.
     */
    public interface HomeListener {
        void openMatch(String match);

        void openMatchList();

        void openArticle(NewsArticle article);

        void openVideoList();

        void openNewsList();

        void openSchedule(String url, String title);

        void openTeam(String url);
    }
}
