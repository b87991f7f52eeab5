/*
 * Shows a two-tab screen, fixtures and standings, in a ViewPager whose adapter builds each page
 * view. The adapter registers each page in mChildViews under a string key and in mRefreshables. A
 * background thread started in onStart wakes every five seconds and posts each refreshable's
 * refresh to the main thread until onStop clears it. The selected page state lives in two Bundles:
 * pages write into them when destroyed, and onHidden and onShown carry them through the fragment
 * arguments. A "section" argument picks the first page once per fragment instance.
 */
package app.competitions;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleKt;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import resources.AppStringIds;
import tv.tok.visselkobe.PageViewTracker;
import tv.tok.visselkobe.StringIds;
import tv.tok.visselkobe.ViewIds;
import tv.tok.visselkobe.core.ui.AppLanguageMapper;

public class CompetitionsFragment extends HiltFragmentBase {

    /**
     * Implemented by the page views; refresh is always invoked through mHandler, so it runs on the
     * main thread.
     */
    interface Refreshable {

        public void refresh();

    }

    /**
     * Receives the section strings raised by the fixtures page's month lists.
     */
    public interface OnSectionSelectedListener {

        public void onSectionSelected(String section);

    }

    /**
     * Uses the strings "fixtures" and "standings" as item objects, so isViewFromObject and
     * destroyItem find the page view through mChildViews.
     */
    private class SectionsPagerAdapter extends PagerAdapter {

        private void notifySectionSelected(String section) {
            if (mSectionListener != null) {
                mSectionListener.onSectionSelected(section);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Only positions 0 and 1 exist because getCount is 2. Each view is added to the
            // container before it starts loading, and its saved state is restored last.
            switch (position) {
                case 0:
                    FixturesView fxView = new FixturesView(mContext);
                    viewModel.bindLife(getViewLifecycleOwner(), fxView::setTheme);

                    mChildViews.put("fixtures", fxView);
                    fxView.setListener(section -> notifySectionSelected(section));

                    container.addView(fxView);
                    // Passes the fragment's lifecycle scope, not the view's, to the loading call.
                    fxView.startLoading(LifecycleKt.getCoroutineScope(getLifecycle()));

                    mRefreshables.add(fxView);
                    // Reads the page index that saveState wrote, or -1 when the Bundle has none.
                    fxView.restoreState(mFixturesState);
                    return "fixtures";

                case 1:
                    CompetitionPagerView standingsPager = new CompetitionPagerView(mContext);
                    viewModel.bindLife(getViewLifecycleOwner(), standingsPager::setDelegate);

                    mChildViews.put("standings", standingsPager);
                    container.addView(standingsPager);

                    standingsPager.start();
                    mRefreshables.add(standingsPager);
                    standingsPager.restoreState(mStandingsState);
                    return "standings";
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            // obj is the key string returned by instantiateItem for this position.
            final View v = mChildViews.get(obj);
            if (v != null) {
                container.removeView(v);
                // The fixtures page writes its selected page into mFixturesState before it
                // unsubscribes. Both page types leave the refresh set so the background loop stops
                // refreshing them.
                if (v instanceof CompetitionPagerView) {
                    CompetitionPagerView standingsPager = (CompetitionPagerView)v;
                    standingsPager.stop();
                    mRefreshables.remove(standingsPager);
                }
                else if (v instanceof FixturesView) {
                    FixturesView fixturesView = (FixturesView)v;
                    fixturesView.saveState(mFixturesState);
                    fixturesView.stopSubscription();
                    mRefreshables.remove(fixturesView);
                }
            }
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Compares by identity against the view registered for that key.
            return view == mChildViews.get(o);
        }

        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0: return getString(AppStringIds.tabFixtures);
                case 1: return getString(AppStringIds.tabStandings);
            }
            return null;
        }
    }

    private Context mContext;

    private ViewPager mViewPager;

    private OnSectionSelectedListener mSectionListener;

    /**
     * These fields outlive any single view hierarchy, so state written in onDestroyView is there
     * when pages are rebuilt.
     */
    private final Bundle mStandingsState = new Bundle();
    private final Bundle mFixturesState = new Bundle();
    /**
     * A new put replaces an earlier entry when a page is instantiated again under the same key.
     */
    private final Map<Object, View> mChildViews = new HashMap<>();
    /**
     * Stops a recreated view from jumping back to the page named in the arguments.
     */
    private boolean mArgsProcessed = false;

    // Read by mRefreshThread while the UI thread adds and removes pages.
    private final List<Refreshable> mRefreshables = new CopyOnWriteArrayList<>();

    /**
     * onStop sets 0, which ends the loop. onStart and onResume set 1, and onPause sets 2. The loop
     * keeps running for any nonzero value.
     */
    private int mRefreshState = 0;
    /**
     * The loop compares itself with this reference to tell whether it is still the current refresh
     * thread.
     */
    private volatile Thread mRefreshThread = null;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTask = this::refreshLoop;

    AppLanguageMapper viewModel;

    /**
     * Example: onStop clears the reference and onStart creates a new thread within five seconds.
     * The old thread wakes and still sees a nonzero state, but it fails the identity check and
     * exits, so only the new thread keeps posting. An interrupt during sleep is swallowed and
     * falls through to that same check.
     */
    private void refreshLoop() {
        while (mRefreshState != 0) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {

            }
            if (mRefreshThread != Thread.currentThread()) break;
            for (final Refreshable refreshable : mRefreshables) {
                // Posting to the main looper keeps each view's refresh on the UI thread instead of
                // this worker.
                mHandler.post(refreshable::refresh);
            }
        }
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(AppStringIds.titleCompetitions);
    }

    @Override
    public void onShown() {
        super.onShown();
        // Reloads the page states that onHidden stored in arguments.
        mStandingsState.putAll(arguments.getBundle("mStandingsState"));
        mFixturesState.putAll(arguments.getBundle("mFixturesState"));
    }

    @Override
    public void onHidden() {
        super.onHidden();
        // Stores the page-state Bundles in the arguments under their field names so onShown can
        // merge them back.
        arguments.putBundle("mStandingsState", mStandingsState);
        arguments.putBundle("mFixturesState", mFixturesState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Also reported on every page selection in the listener below.
        PageViewTracker.trackPageView("CompetitionsViewController");

        mContext = getContext();
        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup)inflater.inflate(
                StringIds.fragmentCompetitions, container, false);
        TabLayout tabLayout = rootView.findViewById(ViewIds.tabs);

        mViewPager
                = rootView.findViewById(ViewIds.pager);
        // Only page selection does anything here: it reports which tab became visible.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                PageViewTracker.trackPageView("CompetitionsViewController");
                switch (position) {
                    case 0:
                        PageViewTracker.forElement("Matches", "Schedule").send();
                        break;
                    case 1:
                        PageViewTracker.forElement("Matches", "Standings").send();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mViewPager.setAdapter(new SectionsPagerAdapter());
        // Builds one tab per adapter page from getPageTitle. The custom-view loop therefore has to
        // come after this call.
        tabLayout.setupWithViewPager(mViewPager);

        for (int tabI=0; tabI<tabLayout.getTabCount(); ++tabI) {
            tabLayout.getTabAt(tabI).setCustomView(StringIds.tabItem);
        }

        return rootView;
    }


    @Override public void onDestroyView() {
        super.onDestroyView();
        // Does the same shutdown as destroyItem for every registered page, and also saves the
        // standings state.
        for (final View v : mChildViews.values()) {
            if (v instanceof CompetitionPagerView) {
                final CompetitionPagerView pagerView = (CompetitionPagerView)v;
                pagerView.saveState(mStandingsState);
                pagerView.stop();
                mRefreshables.remove(pagerView);
            }
            else if (v instanceof FixturesView) {
                final FixturesView fixturesView = (FixturesView)v;
                fixturesView.saveState(mFixturesState);
                fixturesView.stopSubscription();
                mRefreshables.remove(fixturesView);
            }
        }
    }

    @Override public void onPause() {
        super.onPause();
        // Moves only a running loop from 1 to 2. The loop condition still treats 2 as running.
        if (mRefreshThread != null && mRefreshState == 1) {
            mRefreshState = 2;
        }
    }

    @Override public void onResume() {
        super.onResume();
        // Returns the state to 1 when a thread exists and the state is anything other than 1.
        if (mRefreshThread != null && mRefreshState != 1) {
            mRefreshState = 1;
        }
    }

    @Override public void onStart() {
        super.onStart();
        // Sets the state to 1 before start, so the thread's first loop check passes.
        if (mRefreshThread == null) {
            mRefreshThread = new Thread(mTask);
            mRefreshState = 1;
            mRefreshThread.start();
        }
    }

    @Override public void onStop() {
        super.onStop();
        // Clearing the reference makes the loop exit after its current sleep, up to five seconds
        // later.
        if (mRefreshThread != null) {
            mRefreshState = 0;
            mRefreshThread = null;
        }
    }

    @Override
    public void onViewCreated (View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // "fixtures" selects page 0 and "standings" selects page 1. A missing or other value
        // leaves the pager's current page unchanged.
        if (!mArgsProcessed) {
            mArgsProcessed = true;
            final Bundle args = getArguments();
            if (args != null) {
                final String section = args.getString("section");
                if ("fixtures".equals(section)) {
                    mViewPager.setCurrentItem(0);
                } else if ("standings".equals(section)) {
                    mViewPager.setCurrentItem(1);
                }
            }
        }
    }

    public void setSectionListener(OnSectionSelectedListener listener) {
        mSectionListener = listener;
    }

}
