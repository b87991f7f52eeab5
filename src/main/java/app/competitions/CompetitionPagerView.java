/*
 * Shows one standings page per competition in a swipeable pager, with a section selector kept in
 * step with the pager in both directions. The data client created by start() feeds a listener that
 * compares incoming competitions with the last set. It rebuilds only on the first update or when
 * the count or an element differs, turning names into titles through the string resolver and codes
 * into the page keys the adapter reads. The adapter builds a standings view per key, starts its
 * subscription, and records it for lookup by key and for refresh fan-out. Destroying a page stops
 * and unregisters it, and the selected index survives through saveState and restoreState.
 */
package app.competitions;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.tok.visselkobe.LayoutIds;
import tv.tok.visselkobe.ViewIds;
import tv.tok.visselkobe.core.ui.IdentityStringResolver;
import tv.tok.visselkobe.core.ui.StringResolver;
import tv.tok.visselkobe.soldanor.Competition;
import tv.tok.visselkobe.soldanor.Data;
import tv.tok.visselkobe.soldanor.DataClient;
import tv.tok.visselkobe.soldanor.DataListener;
import tv.tok.visselkobe.ui.sharedviews.SectionSelector;

public class CompetitionPagerView extends FrameLayout implements CompetitionsFragment.Refreshable {

    /**
     * Maps each page's key object, the competition code returned by instantiateItem, to its view,
     * so destroyItem and isViewFromObject can find the view for a key.
     */
    private final Map<Object, View> pageViews = new HashMap<>();
    private final Context context;
    private final View loadingView;
    private final View contentView;
    private final SectionSelector sectionSelector;
    private final ViewPager viewPager;
    private final PagerAdapter pagerAdapter;
    private DataClient dataClient;
    /**
     * Last competitions array shown; the data listener compares each update against it to skip
     * redundant rebuilds.
     */
    private Competition[] competitions;
    /**
     * Competition codes in page order; the adapter's count and page keys come from this, and null
     * means zero pages.
     */
    private String[] competitionKeys;
    /**
     * Kept current by the page-change listener and reapplied after every rebuild, so a data update
     * does not jump back to the first page.
     */
    private int selectedPage = 0;
    /**
     * Standings views the adapter currently has instantiated; refresh() forwards to each of them.
     */
    private final List<CompetitionsFragment.Refreshable> refreshables = new ArrayList<>();
    private StringResolver delegate = IdentityStringResolver.Instance;
    /**
     * True until the first showCompetitions call swaps the loading view for the content view.
     */
    private boolean firstLoad;

    public CompetitionPagerView(Context context) {
        super(context);

        this.context = context;

        // Inflated with attachToRoot false and then added explicitly, so view is the layout root
        // rather than this frame.
        View view = LayoutInflater.from(context).inflate(LayoutIds.view_competition_pager, this, false);
        this.loadingView = view.findViewById(ViewIds.competitions_loading);
        this.contentView = view.findViewById(ViewIds.competitions_content);
        this.sectionSelector = view.findViewById(ViewIds.competitions_selector);
        this.viewPager = view.findViewById(ViewIds.competitions_pager);
        this.addView(view);

        // Selector taps move the pager with animation, and the page-change listener below moves
        // the selector, keeping the two in sync.
        this.sectionSelector.setListener(this::onSectionSelected);
        this.pagerAdapter = new CompetitionPagerAdapter();
        this.viewPager.setAdapter(pagerAdapter);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                CompetitionPagerView.this.sectionSelector.setSelectedSection(position);
                CompetitionPagerView.this.selectedPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        this.firstLoad = true;
    }

    private void onSectionSelected(int section) {
        this.viewPager.setCurrentItem(section, true);
    }

    /**
     * Rebuilds selector titles and page keys, with titles resolved through delegate and keys taken
     * from each competition's code. For example, codes A and B give two pages keyed A and B, and
     * with selectedPage 1 the pager moves to the second page without animation. A null array
     * clears the selector and leaves zero pages.
     */
    private void showCompetitions(Competition[] competitions) {
        if (this.firstLoad) {
            this.loadingView.setVisibility(GONE);
            this.contentView.setVisibility(VISIBLE);
            this.firstLoad = false;
        }
        if (competitions != null) {
            String[] sections = new String[competitions.length];
            String[] keys = new String[competitions.length];
            String name;
            for (int i = 0; i < competitions.length; i++) {
                name = this.delegate.get(competitions[i].name);
                sections[i] = name;
                keys[i] = competitions[i].code;

            }
            this.sectionSelector.showSections(sections, this.selectedPage);
            this.competitionKeys = keys;
            // Must come after competitionKeys is assigned, since getCount and instantiateItem read
            // that field.
            this.pagerAdapter.notifyDataSetChanged();
            this.viewPager.setCurrentItem(this.selectedPage, false);
        } else {
            this.sectionSelector.setSections(null);
            this.competitionKeys = null;
            this.pagerAdapter.notifyDataSetChanged();
        }
    }

    private class CompetitionPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return competitionKeys != null ? competitionKeys.length : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new standings view built with the current resolver; its key doubles
            // as the page object ViewPager later passes to destroyItem and isViewFromObject.
            StandingsView view = new StandingsView(context, delegate);
            pageViews.put(competitionKeys[position], view);
            view.setCompetitionKey(competitionKeys[position]);
            container.addView(view);
            refreshables.add(view);
            view.startSubscription();
            return competitionKeys[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = pageViews.get(object);
            if (view != null) {
                if (view instanceof StandingsView) {
                    ((StandingsView) view).stopSubscription();
                    refreshables.remove(view);
                }
                container.removeView(view);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == pageViews.get(object);
        }
    }

    private class CompetitionDataListener extends DataListener.Stub {
        @Override
        public synchronized void onDataUpdated(Data data) {
            Competition[] competitions = data.getCompetitions();
            if (competitions == null) {
                competitions = new Competition[0];
            }
            if (CompetitionPagerView.this.competitions == null || CompetitionPagerView.this.competitions.length != competitions.length) {
                CompetitionPagerView.this.competitions = competitions;
                showCompetitions(competitions);
                return;
            }
            for (int i = 0; i < competitions.length; i++) {
                if (!competitions[i].equals(CompetitionPagerView.this.competitions[i])) {
                    CompetitionPagerView.this.competitions = competitions;
                    showCompetitions(competitions);
                    return;
                }
            }
        }

    }

    @Override
    public void refresh() {
        for (CompetitionsFragment.Refreshable competitionView : this.refreshables) {
            competitionView.refresh();
        }
    }

    /**
     * The client is created once and reused on later calls, so start and stop can alternate across
     * lifecycle events.
     */
    public void start() {
        if (dataClient == null) {
            dataClient = new DataClient(context, new CompetitionDataListener());
        }
        dataClient.connect();

    }

    /**
     * Disconnects the client and stops every page's subscription but keeps the page views, which
     * stay in the pager.
     */
    public void stop() {
        dataClient.disconnect();
        for (View view : pageViews.values()) {
            if (view instanceof StandingsView) {
                ((StandingsView) view).stopSubscription();
            }
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        // Reads the key written by saveState; when it is absent the index becomes -1.
        this.selectedPage = savedInstanceState.getInt("mSelectedPage", -1);
    }

    public void saveState(Bundle state) {
        state.putInt("mSelectedPage", this.selectedPage);
    }

    /**
     * Re-renders section titles at once with the new resolver. The adapter does not override
     * getItemPosition, so ViewPager keeps existing pages, which keep the resolver they were built
     * with.
     */
    public void setDelegate(StringResolver delegate) {
        this.delegate = delegate;
        showCompetitions(this.competitions);
    }
}
