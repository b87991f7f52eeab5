/*
 * Shows a fixtures feed as one page per calendar month of kick-off time, in a ViewPager2 driven by
 * FixturesAdapter. A SectionSelector and the pager are wired in both directions, so each follows
 * the other. FixturesClient pushes entries into FixturesListener, which drops repeats and passes
 * new data to showFixtures. showFixtures groups the data, picks a starting page and rebinds the
 * pages. Schedule banners load separately, and each page shows the banner whose target month
 * matches its first fixture. The selected page survives view recreation through saveState and
 * restoreState, and refresh replaces the client with a new connected one.
 */
package app.competitions;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.ui.adapters.SimpleViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlinx.coroutines.CoroutineScope;

import resources.AppStringIds;
import tv.tok.visselkobe.AppState;
import tv.tok.visselkobe.StringIds;
import tv.tok.visselkobe.ViewIds;
import tv.tok.visselkobe.core.ui.IdentityStringResolver;
import tv.tok.visselkobe.core.ui.StringResolver;
import tv.tok.visselkobe.soldanor.FixturesClient;
import tv.tok.visselkobe.soldanor.FixturesEntry;
import tv.tok.visselkobe.model.ScheduleBannerResponse.ScheduleBanner;
import tv.tok.visselkobe.remote.app.AppRepository;
import tv.tok.visselkobe.ui.sharedviews.SectionSelector;
import tv.tok.visselkobe.utils.CollectionUtils;
import tv.tok.visselkobe.utils.DateUtils;
import tv.tok.visselkobe.utils.OptionalList;

public class FixturesView extends FrameLayout implements CompetitionsFragment.Refreshable {

    /**
     * Relays section clicks from each month list up to the fragment.
     */
    public interface SectionClickListener {

        public void onSectionClicked(String section);

    }

    /**
     * Gives one page per row of mFixturesByMonth, and no pages while that array is null.
     */
    private class FixturesAdapter extends RecyclerView.Adapter<SimpleViewHolder> {

        private void onSectionClicked(String section) {
            if (mListener != null) {
                mListener.onSectionClicked(section);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull SimpleViewHolder holder, int position) {
            View v = holder.itemView;
            if (v instanceof FixturesListView) {
                FixturesListView fv = (FixturesListView)v;
                // The banner is looked up on every bind, so a later applyBanners rebind attaches
                // banners that arrived after the fixtures.
                ScheduleBanner banner = bannerForSection(position);
                fv.update(mFixturesByMonth[position], banner, theme);
                // Set again on every bind because ViewPager2 recycles page views between
                // positions.
                fv.setListener(this::onSectionClicked);
            }
        }

        @NonNull
        @Override
        public SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = new FixturesListView(parent.getContext());
            // ViewPager2 requires each page view to fill the pager, hence MATCH_PARENT in both
            // directions.
            v.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
            ));
            return new SimpleViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return mFixturesByMonth == null ? 0 : mFixturesByMonth.length;
        }
    }

    private class FixturesListener extends tv.tok.visselkobe.soldanor.FixturesListener.Stub {

        private FixturesEntry[] mOldFixtures = null;

        @Override
        public void onFixturesUpdated(FixturesEntry[] value) {
            // A null update is treated as empty, and showFixtures then hides the content.
            if (value == null) {
                value = new FixturesEntry[0];
            }
            // Example: the previous update had three entries and the new one has three entries,
            // each equal by equals. The update returns without redrawing. A different length or
            // any unequal element is stored and shown. The first update is always shown because
            // mOldFixtures starts null.
            if (mOldFixtures != null && mOldFixtures.length == value.length) {
                boolean same = true;
                for (int fxI = 0; fxI < value.length && same; ++fxI) {
                    if (!value[fxI].equals(mOldFixtures[fxI])) {
                        same = false;
                    }
                }
                if (same) {
                    return;
                }
            }
            mOldFixtures = value;

            showFixtures(value);
        }

    }

    private Context mContext;
    /**
     * Formats the localized month label, which is both the grouping key and the section title.
     */
    private final SimpleDateFormat mFormatter;

    private View mLoadingView;
    private View mContentView;
    private SectionSelector mSectionSelector;
    private boolean mFirstData;
    /**
     * The outer index is the page and section index. The array is null when there is nothing to
     * show.
     */
    private FixturesEntry[][] mFixturesByMonth;
    private List<ScheduleBanner> mBanners;
    private FixturesClient liveFixtures;
    private ViewPager2 mPager;
    private final FixturesAdapter mAdapter;
    /**
     * Set to -1 when no page has been chosen. Page changes and restoreState update it, and
     * showFixtures prefers it over picking by date.
     */
    private int mSelectedPage = -1;
    private SectionClickListener mListener;

    /**
     * Starts as the identity resolver until setTheme supplies one.
     */
    private StringResolver theme = IdentityStringResolver.Instance;
    public FixturesView(Context context) {
        super(context);

        mContext = context;
        // Uses the app language rather than the device locale, so month keys and labels follow the
        // app setting.
        mFormatter = new SimpleDateFormat(context.getString(AppStringIds.fixturesMonthFormat), new Locale(AppState.languageCode));

        View ret = LayoutInflater.from(context).inflate(StringIds.viewFixtures, this, false);
        mLoadingView = ret.findViewById(ViewIds.fixturesLoading);
        mContentView = ret.findViewById(ViewIds.fixturesContent);
        mSectionSelector = ret.findViewById(ViewIds.fixturesSectionSelector);
        mPager = ret.findViewById(ViewIds.fixturesPager);
        addView(ret);

        // The selector drives the pager here, and the callback below drives the selector, which
        // keeps them in step.
        mSectionSelector.setListener(this::scrollToPage);
        mAdapter = new FixturesAdapter();
        mPager.setAdapter(mAdapter);
        mPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                mSectionSelector.setSelectedSection(position);
                mSelectedPage = position;
            }
        });

        // The loading view is hidden only on the first delivered update.
        mFirstData = true;
    }

    /**
     * Creates the client only when none exists, but calls connect on every call.
     */
    private void ensureSubscription() {
        if (liveFixtures == null) {
            liveFixtures = new FixturesClient(mContext, new FixturesListener());
        }
        liveFixtures.connect();
    }

    // Banner whose target month matches the month of the section's first fixture.
    private ScheduleBanner bannerForSection(int position) {
        FixturesEntry first = OptionalList.ofArray(mFixturesByMonth[position]).first();

        ScheduleBanner ret = null;
        if (first != null) {
            // Both calendars use the default time zone, so the fixture month and the banner month
            // are compared in the same zone.
            Calendar cal = Calendar.getInstance();
            cal.setTime(first.kickOffTimeUTC);
            final int year = cal.get(Calendar.YEAR);
            final int month = cal.get(Calendar.MONTH);
            ret = CollectionUtils.findFirst(mBanners, banner -> {
                // A banner whose targetMonth fails to parse as yyyyMM never matches.
                Date date = DateUtils.parseDate(banner.targetMonth, "yyyyMM");
                if (date == null) {
                    return false;
                }

                Calendar bcal = Calendar.getInstance();
                bcal.setTime(date);
                final int bannerYear = bcal.get(Calendar.YEAR);
                final int bannerMonth = bcal.get(Calendar.MONTH);
                return year == bannerYear && month == bannerMonth;
            });
        }

        return ret;
    }

    private void scrollToPage(int position) {
        mPager.setCurrentItem(position, true);
    }

    private void applyBanners(List<ScheduleBanner> banners) {
        // Replaces the banner list and rebinds every page so bannerForSection can find the new
        // banners.
        mBanners = CollectionUtils.orEmpty(banners);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Groups entries by month, rebuilds mFixturesByMonth, then shows the sections and chooses the
     * page to display.
     */
    private void showFixtures(FixturesEntry[] fixturesData) {
        if (mFirstData) {
            mLoadingView.setVisibility(GONE);
            mFirstData = false;
        }

        // Numeric year/month, compared as integers.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMM");

        if (fixturesData != null && fixturesData.length > 0) {

            // These are parallel lists: index i refers to the same month in both. Months keep the
            // order in which their first entry appears in fixturesData, and nothing sorts them.
            List<String> monthKeysStr = new ArrayList<>();
            List<Integer> monthKeysInt = new ArrayList<>();
            Map<String, List<FixturesEntry>> byMonth = new HashMap<>();
            for (FixturesEntry fe : fixturesData) {
                // Entries with no kick-off time are left out of every month.
                if (fe.kickOffTimeUTC != null) {
                    String key = mFormatter.format(fe.kickOffTimeUTC);
                    if (monthKeysStr.contains(key)) {
                        byMonth.get(key).add(fe);
                    } else {
                        monthKeysStr.add(key);
                        // The numeric key comes from fmt in the default locale, so it can be
                        // compared with the current month as an integer.
                        monthKeysInt.add(Integer.parseInt(fmt.format(fe.kickOffTimeUTC)));
                        List<FixturesEntry> sectionFixtures = new ArrayList<>();
                        sectionFixtures.add(fe);
                        byMonth.put(key, sectionFixtures);
                    }
                }
            }

            String[] keys = monthKeysStr.toArray(new String[0]);
            Integer[] keysInt = monthKeysInt.toArray(new Integer[0]);

            // A page selected earlier wins over the date rule and is used as the index unchanged.
            int selectedSection = -1;
            if (mSelectedPage != -1) {
                selectedSection = mSelectedPage;
            }

            mFixturesByMonth = new FixturesEntry[keys.length][];
            if (keys.length > 0) {
                int now = Integer.parseInt(fmt.format(new Date()));

                for (int i = 0; i < keys.length; ++i) {
                    List<FixturesEntry> fxForKey = byMonth.get(keys[i]);
                    mFixturesByMonth[i] = fxForKey.toArray(new FixturesEntry[0]);
                    // Picks the first month that is not before the current one. Example: with
                    // three months where the current month equals the second, selectedSection
                    // becomes 1.
                    if (selectedSection == -1 && (now == keysInt[i] || now < keysInt[i])) {
                        selectedSection = i;
                    }
                }

                // When every month is before the current one, the last section is shown.
                if (selectedSection == -1) {
                    selectedSection = keys.length-1;
                }

                mContentView.setVisibility(VISIBLE);
                mSectionSelector.showSections(keys, selectedSection);
                mAdapter.notifyDataSetChanged();
                mPager.setCurrentItem(selectedSection, false);
            } else {
                // Reached only when every entry lacked a kick-off time.
                mContentView.setVisibility(INVISIBLE);
                mSectionSelector.setSections(null);
                mFixturesByMonth = null;
                mAdapter.notifyDataSetChanged();
            }
        }
        else {
            mContentView.setVisibility(INVISIBLE);
            mSectionSelector.setSections(null);
            mFixturesByMonth = null;
            mAdapter.notifyDataSetChanged();
        }
    }

    private void loadBanners(CoroutineScope scope) {
        AppRepository.INSTANCE.loadScheduleBanner(scope, this::applyBanners);
    }

    /**
     * Does nothing before the first subscription. Otherwise it disconnects, drops the client and
     * builds a new connected one.
     */
    @Override
    public void refresh() {
        if (liveFixtures != null) {
            liveFixtures.disconnect();
            liveFixtures = null;
            ensureSubscription();
        }
    }

    /**
     * The fragment calls this once, after adding the view to the pager.
     */
    public void startLoading(CoroutineScope scope) {
        ensureSubscription();
        loadBanners(scope);
    }

    public void stopSubscription() {
        liveFixtures.disconnect();
    }

    public void setListener(SectionClickListener listener) {
        mListener = listener;
    }

    public void restoreState(Bundle data) {
        // Falls back to -1 when the key is absent, which lets showFixtures choose the page by
        // date.
        mSelectedPage = data.getInt("mSelectedPage", -1);
    }

    public void saveState(Bundle data) {
        data.putInt("mSelectedPage", mSelectedPage);
    }

    public void setTheme(StringResolver theme) {
        // Rebinds every current page so the new theme is passed to each month list.
        this.theme = theme;
        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount());
    }
}
