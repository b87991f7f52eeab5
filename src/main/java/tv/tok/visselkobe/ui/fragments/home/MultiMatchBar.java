/*
 * A swipeable pager that shows one MatchBar page per Match, with a row of oval dot indicators.
 * setMatches stores the array and the StringResolver, refreshes the adapter, rebuilds the dots,
 * and scrolls to the match flagged current. Selecting a page recolors the dots and forwards the
 * index to the listener, and clicking a page's bar reports its match. The adapter reads the
 * matches and theme fields directly, so setMatches must assign them before notifying the adapter.
 */
package tv.tok.visselkobe.ui.fragments.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import tv.tok.visselkobe.AttrIds;
import tv.tok.visselkobe.StringIds;
import tv.tok.visselkobe.StyleIds;
import tv.tok.visselkobe.ViewIds;
import tv.tok.visselkobe.core.ui.IdentityStringResolver;
import tv.tok.visselkobe.core.ui.StringResolver;
import tv.tok.visselkobe.soldanor.Match;
import tv.tok.visselkobe.ui.sharedviews.MatchBar;

public class MultiMatchBar extends FrameLayout {
    public interface MultiMatchBarListener  {
        void onMatchClicked(Match match);
        void onPageSelected(int pageIndex);
    }
    private Context context;

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private View[] indicatorViews;

    private int activeColor;
    private int inactiveColor;

    private Match[] matches;

    private MultiMatchBarListener listener;
    private MatchPagerAdapter adapter;
    /**
     * Used by pages built before the first setMatches call; after that, setMatches replaces it.
     */
    private StringResolver theme = IdentityStringResolver.Instance;

    public MultiMatchBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    @SuppressLint("ClickableViewAccessibility")
    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        // attributes (optional)
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.MultiMatchBar, 0, 0);
            activeColor = a.getColor(AttrIds.MultiMatchBar_activeColor, Color.WHITE);
            inactiveColor = a.getColor(AttrIds.MultiMatchBar_inactiveColor, Color.GRAY);
            a.recycle();
        } else {
            activeColor = Color.WHITE;
            inactiveColor = Color.GRAY;
        }
        // create view, add to container
        View view = View.inflate(context, StringIds.multi_match_bar, null);
        viewPager  = (ViewPager) view.findViewById(ViewIds.view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                setUnderlinePage(i);
                if (MultiMatchBar.this.listener != null) {
                    MultiMatchBar.this.listener.onPageSelected(i);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        indicatorLayout = (LinearLayout) view.findViewById(ViewIds.indicator_layout);
        adapter = new MatchPagerAdapter();
        viewPager.setAdapter(adapter);
       

        addView(view);
    }
    /**
     * Expects matches to be non-null and indicatorLayout to be empty; setMatches ensures both
     * before calling. The 2 dp margin becomes pixels through density (for example, 2 × 3.0 = 6
     * px). The dot size rounds the dimension by adding 0.5 and truncating (for example, 23.6
     * becomes 24 px).
     */
    private void populateIndicators() {
        indicatorViews = new View[matches.length];

        int paddingDp = (int)(2f * getResources().getDisplayMetrics().density);
        int sizeDp = (int)(getResources().getDimension(StyleIds.indicator_size) + 0.5f);

        int activeIndex = 0;
        for (int i = 0; i <= matches.length - 1; i ++) {
            View view = new View(context);

            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            view.setBackground(drawable);

            // set layout parameters
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sizeDp, sizeDp, 1.0f);
            params.setMargins(paddingDp, paddingDp, paddingDp, paddingDp);
            view.setLayoutParams(params);
            indicatorLayout.addView(view);
            indicatorViews[i] = view;

            // If several matches are flagged current, the last one wins; if none is, the pager
            // starts at index 0.
            if (matches[i].current) {
                activeIndex = i;
            }
        }
        setUnderlinePage(activeIndex);
        viewPager.setCurrentItem(activeIndex, true);
    }
    private void setUnderlinePage(int index) {
        for (int i = 0; i <= indicatorViews.length - 1; i ++) {
            // The cast holds because each background was created above as a GradientDrawable, and
            // getCurrent returns that same drawable.
            GradientDrawable drawable = (GradientDrawable)indicatorViews[i].getBackground().getCurrent();
            if (i == index) {
                drawable.setColor(this.activeColor);
            } else {
                drawable.setColor(this.inactiveColor);
            }
        }
    }

    /**
     * Null and empty arrays hide both the pager and the dots. A single match keeps the pager
     * visible but hides its one dot; populateIndicators still runs so setUnderlinePage has views
     * to color.
     */
    public void setMatches(Match[] matches, StringResolver theme) {
        this.matches = matches;
        this.theme = theme;
        // Because getItemPosition returns POSITION_NONE, this notification makes every existing
        // page get destroyed and rebuilt from the new array and resolver.
        adapter.notifyDataSetChanged();
        indicatorLayout.removeAllViews();
        if (matches == null || matches.length == 0) {
            viewPager.setVisibility(View.GONE);
            indicatorLayout.setVisibility(View.GONE);
        } else if (matches.length == 1) {
            viewPager.setVisibility(View.VISIBLE);
            indicatorLayout.setVisibility(View.GONE);
            populateIndicators();
        } else {
            viewPager.setVisibility(View.VISIBLE);
            indicatorLayout.setVisibility(View.VISIBLE);
            populateIndicators();
        }
    }
    public void setCurrentItem(int item) {
        // The value -1 is ignored. Any other index different from the current page jumps there
        // without animation, and onPageSelected then updates the dots and notifies the listener.
        if (item == -1) return;

        if (viewPager.getCurrentItem() != item) {
            viewPager.setCurrentItem(item, false);
        }
    }
    public void setListener(MultiMatchBarListener listener) {
        this.listener = listener;
    }

    private class MatchPagerAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getCount() {
            return matches != null ? matches.length: 0;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Reports every old page as gone, so the ViewPager never reuses a page that shows
            // stale match data.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MatchBar view = new MatchBar(context, MatchBar.Layout.WHITE);
            view.setMatch(matches[position], theme);
            // The callback ignores the match the MatchBar passes in. notifyMatchClicked instead
            // looks up matches[position] from the current array at click time.
            view.setListener(match -> notifyMatchClicked(position, match));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
        private void notifyMatchClicked(int position, Match match) {
            if (listener != null) {
                listener.onMatchClicked(matches[position]);
            }
        }
    }
}
