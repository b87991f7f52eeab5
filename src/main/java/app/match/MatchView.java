/*
 * Shows one match as a FrameLayout that holds a match bar, link buttons and a tab pager whose
 * pages are web fragments. A MatchClient built from the match id reports updates to MatchListener.
 * Each changed match, and each strings change from the navigator, runs refreshViews. refreshViews
 * rebuilds the buttons and the widget list from the match's custom data and tells the adapter to
 * recount its pages. The adapter has no pages until a match with a date exists. Tab requests made
 * before then are stored and replayed by refreshViews, and callers drive the client through
 * startUpdates and stopUpdates.
 */
package app.match;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import tv.tok.visselkobe.AppState;
import tv.tok.visselkobe.Layouts;
import tv.tok.visselkobe.Strings;
import tv.tok.visselkobe.PageViewTracker;
import tv.tok.visselkobe.ViewIds;
import tv.tok.visselkobe.core.ui.AppLanguageMapper;
import tv.tok.visselkobe.core.ui.StringResolver;
import tv.tok.visselkobe.soldanor.Match;
import tv.tok.visselkobe.soldanor.MatchComment;
import tv.tok.visselkobe.soldanor.MatchEvent;
import tv.tok.visselkobe.soldanor.MatchClient;
import tv.tok.visselkobe.soldanor.MatchPlayer;
import tv.tok.visselkobe.soldanor.StringPair;
import tv.tok.visselkobe.model.WebWidget;
import tv.tok.visselkobe.ui.activities.WebActivity;
import tv.tok.visselkobe.ui.sharedviews.MatchBar;
import tv.tok.visselkobe.utils.AppUtils;
import tv.tok.visselkobe.utils.ResponseParser;
import tv.tok.visselkobe.utils.StringUtils;

@SuppressLint("ViewConstructor")
public class MatchView extends FrameLayout {

  // Lineups and commentary tabs come before the web widget tabs.
  private final int fixedTabCount = 2;
  private final MatchBar matchBar;
  /**
   * Replaced by a new parsed list on each refresh that has custom data; it starts empty so
   * getCount and the page listener see zero widgets before any match arrives.
   */
  private List<WebWidget> webWidgets = new LinkedList<>();

  /**
   * Null until the navigator's first callback; getPageTitle reads it to resolve widget titles.
   */
  private StringResolver commonStrings;
  /**
   * Decides whether showLineups, showCommentary and selectWidget act at once or store their
   * request; only refreshViews sets it true.
   */
  private boolean ready;
  private TabsAdapter tabsAdapter;
  private final String matchId;
  /**
   * -1 means no stored request; only 0 (lineups) or 1 (commentary) is ever stored.
   */
  private int pendingTab = -1;
  private String pendingWidgetId;
  private Match match;
  private final ViewPager viewPager;
  /**
   * Stays null for an empty match id, and then startUpdates and stopUpdates do nothing.
   */
  private MatchClient subscription;
  private final FragmentActivity activity;
  private final TabLayout tabLayout;
  private final ImageView broadcastButton;
  private final ImageView broadcastLargeButton;
  private final ImageView matchProgramButton;
  private final ImageView daznButton;

  public MatchView(FragmentActivity activity, FragmentManager fragmentManager, String selectedMatchId,
      AppLanguageMapper navigator, LifecycleOwner lifecycleOwner) {
    super(activity);
    this.activity = activity;
    matchId = selectedMatchId;

    // TextUtils.isEmpty is true for null too, so a null id also gets no client, and the pager
    // never gets pages.
    if (!TextUtils.isEmpty(matchId)) {
      subscription = new MatchClient(activity, selectedMatchId, new MatchListener());
    }

    LayoutInflater.from(activity).inflate(Layouts.matchView, this, true);
    matchBar = findViewById(ViewIds.matchBar);
    tabLayout = findViewById(ViewIds.tabLayout);
    viewPager = findViewById(ViewIds.viewPager);

    if (tabLayout != null && viewPager != null) {
      tabsAdapter = new TabsAdapter(fragmentManager);
      // The main screen shows a match fragment again after removing it, with a new child fragment
      // manager: pages saved in the old one can't be restored, so the pager starts afresh.
      viewPager.setSaveEnabled(false);
      viewPager.setAdapter(tabsAdapter);
      tabLayout.setupWithViewPager(viewPager);
      // Each tab's custom view is a third of the screen width, so three tabs fill it; on a 1080 px
      // screen each is 360 px wide.
      for (int j = 0; j < tabLayout.getTabCount(); j++) {
        TabLayout.Tab tab = tabLayout.getTabAt(j);
        tab.setCustomView(Layouts.matchTab);
        View customView = tab.getCustomView();
        int screenWidthPixels = getResources().getDisplayMetrics().widthPixels;
        if (customView != null) {
          ViewGroup.LayoutParams params =
              new LinearLayout.LayoutParams(screenWidthPixels / 3, LayoutParams.WRAP_CONTENT);
          customView.setLayoutParams(params);
        }
      }

      viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
          // Only the two fixed pages have fixed tracking names; widget pages are handled below.
          switch (position) {
            case 0:
              PageViewTracker.forElement("Match", "LineupsOverview").send();
              break;
            case 1:
              PageViewTracker.forElement("Match", "Commentary").send();
              break;
          }

          // Widget pages start after the fixed tabs: position 3 maps to webWidgets index 1. The
          // trailing report page gives an index equal to the list size, fails the check, and sends
          // no event.
          if (position >= fixedTabCount && webWidgets != null && webWidgets.size() > 0) {
            int widgetIndex = position - fixedTabCount;
            if (widgetIndex < webWidgets.size()) {
              WebWidget widget = webWidgets.get(widgetIndex);
              PageViewTracker.forElement("Match", widget.title).addParam("url", widget.url).send();
            }
          }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
      });
      // The pager has no pages yet, so this selection calls no listener; the first lineups page
      // view is therefore sent directly.
      viewPager.setCurrentItem(0);
      PageViewTracker.forElement("Match", "LineupsOverview").send();
    }

    broadcastButton = findViewById(ViewIds.broadcastButton);
    broadcastLargeButton = findViewById(ViewIds.broadcastLargeButton);
    matchProgramButton = findViewById(ViewIds.matchProgramButton);
    daznButton = findViewById(ViewIds.daznButton);

    // Each strings delivery, tied to lifecycleOwner, stores the resolver and reruns refreshViews
    // with it.
    navigator.bindLife(lifecycleOwner, this::onCommonStringsChanged);
  }

  private void onCommonStringsChanged(StringResolver strings) {
    commonStrings = strings;
    refreshViews(strings);
  }

  /**
   * The view argument is unused; the link's second element is the URL, and the title comes from a
   * string resource.
   */
  private void openBroadcast(StringPair link, View view) {
    openWebPage(link.second, activity.getString(resources.CoreStrings.broadcastTitle));
  }

  private void openBroadcastLarge(StringPair link, View view) {
    openWebPage(link.second, activity.getString(resources.CoreStrings.broadcastTitle));
  }

  private void openMatchProgram(StringPair link, View view) {
    openWebPage(link.second, activity.getString(Strings.matchProgramTitle));
  }

  /**
   * When AppUtils reports the named package installed, it opens a fixed home URL and lets the
   * system pick the handler; otherwise it opens the link's own URL.
   */
  private void openDazn(StringPair link, View view) {
    final Intent intent;
    if (AppUtils.isPackageInstalled(getContext(), "com.dazn")) {
      intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.dazn.com/home"));
    } else {
      intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.second));
    }
    getContext().startActivity(intent);
  }

  /**
   * Runs from a posted task, so it sees ready as it stands after the latest refresh; if still not
   * ready, selectWidget stores the id again.
   */
  private void selectPendingWidget(String s) {
    selectWidget(s);
  }

  /**
   * Runs on every match change and every strings change, and marks the view ready only once the
   * match and its date, and so its pages, are present.
   */
  private void refreshViews(StringResolver commonStrings) {
    // With no match, only the ready flag, the shared state and the replay of stored requests below
    // run; ready ends false, so replayed requests are stored again.
    if (match != null) {
      // The screen stays on while the match is live.
      matchBar.setKeepScreenOn(match.live);
      matchBar.setMatch(match, commonStrings);

      // The same custom data string holds both the banner links and the widget definitions, which
      // ResponseParser reads separately.
      if (!StringUtils.isNullOrEmpty(match.customData)) {
        List<StringPair> links = ResponseParser.parseBanners(match.customData);
        StringPair broadcast = null;
        StringPair broadcastLarge = null;
        StringPair matchProgramToday = null;
        StringPair dazn = null;

        if (links.size() > 0) {
          // Links are keyed by their first element; a later link of the same type overwrites an
          // earlier one, and unknown types are ignored.
          for (StringPair link : links) {
            switch (link.first) {
              case "broadcast_type":
                broadcast = link;
                break;
              case "broadcast_large_type":
                broadcastLarge = link;
                break;
              case "match_program_today_type":
                matchProgramToday = link;
                break;
              case "dazn_type":
                dazn = link;
                break;
            }
          }
        }

        // A link with an empty URL leaves the button's visibility and listener as they were; only
        // a missing link hides the button.
        if (broadcast != null) {
          if (!StringUtils.isNullOrEmpty(broadcast.second)) {
            broadcastButton.setVisibility(VISIBLE);
            // The lambda needs an effectively final copy because broadcast is reassigned inside
            // the loop above.
            StringPair finalBroadcast = broadcast;
            broadcastButton.setOnClickListener(view -> openBroadcast(finalBroadcast, view));
          }
        } else {
          broadcastButton.setVisibility(GONE);
        }

        if (broadcastLarge != null) {
          if (!StringUtils.isNullOrEmpty(broadcastLarge.second)) {
            broadcastLargeButton.setVisibility(VISIBLE);
            StringPair finalBroadcastLarge = broadcastLarge;
            broadcastLargeButton.setOnClickListener(view -> openBroadcastLarge(finalBroadcastLarge, view));
          }
        } else {
          broadcastLargeButton.setVisibility(GONE);
        }

        if (matchProgramToday != null) {
          if (!StringUtils.isNullOrEmpty(matchProgramToday.second)) {
            matchProgramButton.setVisibility(VISIBLE);
            StringPair finalMatchProgram = matchProgramToday;
            matchProgramButton.setOnClickListener(view -> openMatchProgram(finalMatchProgram, view));
          }
        } else {
          matchProgramButton.setVisibility(GONE);
        }

        if (dazn != null) {
          if (!StringUtils.isNullOrEmpty(dazn.second)) {
            daznButton.setVisibility(VISIBLE);
            StringPair finalDazn = dazn;
            daznButton.setOnClickListener(view -> openDazn(finalDazn, view));
          }
        } else {
          daznButton.setVisibility(GONE);
        }

        // Replaced even when the parse yields an empty list, so widgets removed from the data lose
        // their tabs after the notify below.
        webWidgets = ResponseParser.parseWebWidgets(match.customData);

        // The notify must follow the reassignment, since getCount reads webWidgets. Two widgets
        // give 5 pages. setupWithViewPager makes the TabLayout rebuild its tabs on adapter
        // changes, so the custom views set below go on the new tabs.
        tabsAdapter.notifyDataSetChanged();
        if (webWidgets.size() > 0) {
          // Scrollable mode applies only when widgets add pages beyond the three fixed ones.
          tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

          for (int j = 0; j < tabLayout.getTabCount(); j++) {
            TabLayout.Tab tab = tabLayout.getTabAt(j);
            tab.setCustomView(Layouts.matchTabScrollable);
          }
        }
      } else {
        matchProgramButton.setVisibility(GONE);
        broadcastLargeButton.setVisibility(GONE);
        broadcastButton.setVisibility(GONE);
        // The page count changes once the match and its date arrive.
        tabsAdapter.notifyDataSetChanged();
      }
    }

    // Once the match and its date are present, tab requests apply at once instead of being queued.
    ready = match != null && match.datetime != null;
    // Publishes the current match, possibly null, in shared app state.
    AppState.currentMatch = match;

    // Apply a tab selection requested before the view was ready.
    if (pendingWidgetId != null) {
      String widgetId = pendingWidgetId;
      pendingWidgetId = null;
      // The selection runs later on the UI thread through post, after this refresh has finished.
      post(() -> selectPendingWidget(widgetId));
    }

    if (pendingTab != -1) {
      int direction = pendingTab;
      pendingTab = -1;

      switch (direction) {
        case 0:
          post(this::showLineups);
          break;
        case 1:
          post(this::showCommentary);
          break;
      }
    }
  }

  /**
   * The title is uppercased with the default locale, and both values travel as extras named url
   * and title.
   */
  private void openWebPage(String url, String title) {
    Intent intent = new Intent(activity, WebActivity.class);
    Bundle bundle = new Bundle();
    bundle.putString("url", url);
    bundle.putString("title", title.toUpperCase());
    intent.putExtras(bundle);
    activity.startActivity(intent);
  }

  /**
   * Clearing ready makes later tab requests wait until refreshViews runs again with a dated match.
   */
  public void stopUpdates() {
    ready = false;

    if (subscription != null) {
      subscription.disconnect();
    }
  }

  public void startUpdates() {
    if (subscription != null) {
      subscription.connect();
    }
  }

  /**
   * Page 1 is commentary; when not ready, the request replaces any stored tab request.
   */
  public void showCommentary() {
    if (ready) {
      viewPager.setCurrentItem(1);
    } else {
      pendingTab = 1;
    }
  }

  /**
   * Page 0 is lineups; when not ready, the request replaces any stored tab request.
   */
  public void showLineups() {
    if (ready) {
      viewPager.setCurrentItem(0);
    } else {
      pendingTab = 0;
    }
  }

  /**
   * The widget at list index i lives at page i + 2, so the third widget is page 4. When ready, an
   * unknown id does nothing and is not stored. When not ready, only the latest id is kept.
   */
  public void selectWidget(String widgetId) {
    if (ready) {
      int index = -1;

      if (webWidgets != null && webWidgets.size() > 0) {
        for (int i = 0; i < webWidgets.size(); i++) {
          if (widgetId.equals(webWidgets.get(i).id)) {
            index = i;
            break;
          }
        }
      }

      if (index != -1) {
        viewPager.setCurrentItem(index + fixedTabCount);
      }
    } else {
      pendingWidgetId = widgetId;
    }
  }

  /**
   * Only match updates are acted on; the other callbacks are empty.
   */
  private class MatchListener extends tv.tok.visselkobe.soldanor.MatchListener.MatchListenerAdapter {

    @Override
    public void onEvents(MatchEvent[] events) {
    }

    @Override
    public void onHomePlayers(MatchPlayer[] players) {
    }

    @Override
    public void onAwayPlayers(MatchPlayer[] players) {
    }

    @Override
    public void onMatch(Match match) {
      // When Match.equals reports an update unchanged, it triggers no refresh.
      if (MatchView.this.match == null || !MatchView.this.match.equals(match)) {
        MatchView.this.match = match;
        refreshViews(commonStrings);
      }
    }

    @Override
    public void onComments(MatchComment[] comments) {
    }
  }

  /**
   * FragmentStatePagerAdapter keeps only the state of off-screen fragments, not the fragments
   * themselves.
   */
  private class TabsAdapter extends FragmentStatePagerAdapter {

    TabsAdapter(FragmentManager fragmentManager) {
      super(fragmentManager, 1);
    }

    @Override
    public int getCount() {
      // The count is widgets plus lineups, commentary and report. With 2 widgets that is 2 + 1 + 2
      // = 5, but 0 while the match or its date is missing.
      int size = 0;
      if (webWidgets != null) {
        size = webWidgets.size();
      }

      // Every page needs the match date, so there are none until it arrives.
      return (match != null && match.datetime != null) ? size + 1 + 2 : 0;
    }

    @Override
    public Fragment getItem(int i) {
      // Both fixed pages load the same match page, keyed by the match date formatted yyyyMMdd in
      // the default locale; only the type parameter differs between lineups and commentary.
      if (i == 0) {
        if (match != null && match.datetime != null) {
          return WebPageFragment.newInstance("https://www.club.example/match/game/?gid="
              + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(match.datetime)
              + "&type=detail&source=clubapp");
        }

        return null;
      } else if (i == 1) {
        if (match != null && match.datetime != null) {
          return WebPageFragment.newInstance("https://www.club.example/match/game/?gid="
              + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(match.datetime)
              + "&type=textlive&source=clubapp");
        }

        return null;
      }

      // Pages from index 2 up to size + 1 load each widget's own URL.
      if (webWidgets != null && webWidgets.size() > 0) {
        int widgetIndex = i - fixedTabCount;
        if (widgetIndex < webWidgets.size()) {
          return WebPageFragment.newInstance(webWidgets.get(widgetIndex).url);
        }
      }

      // The last page, at index size + 2, is the report for the match date.
      if (i == webWidgets.size() + fixedTabCount) {
        if (match != null && match.datetime != null) {
          return WebPageFragment.newInstance("https://www.club.example/app/?corner=report&date="
              + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(match.datetime)
              + "&source=clubapp");
        }
      }

      return null;
    }

    @Override
    public CharSequence getPageTitle(int i) {
      // Titles follow the same page layout as getItem.
      if (i == 0) {
        return activity.getString(resources.CoreStrings.lineupsTitle);
      } else if (i == 1) {
        return activity.getString(resources.CoreStrings.commentaryTitle);
      }

      // Widget titles are used as keys into the common strings, not shown as they are.
      if (webWidgets != null && webWidgets.size() > 0) {
        int widgetIndex = i - fixedTabCount;
        if (widgetIndex < webWidgets.size()) {
          WebWidget widget = webWidgets.get(widgetIndex);
          return commonStrings.get(widget.title);
        }
      }

      if (webWidgets != null && i == webWidgets.size() + fixedTabCount) {
        return activity.getString(resources.CoreStrings.reportTitle);
      }

      return null;
    }
  }
}
