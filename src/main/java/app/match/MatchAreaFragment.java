/*
 * Shows a live match screen that switches between a tabbed MatchView and a MatchDetailView
 * depending on the match data. onCreateView opens a MatchClient for the content id, and its
 * listener stores each changed Match and calls updateContent, which publishes the match to
 * AppState and swaps the child view. onStart and onStop connect and disconnect the client and
 * start or stop whichever child exists, and the started flag lets a child created later join in
 * the same state. Tab requests that arrive before the tabbed view exists wait in pendingTab until
 * it is built.
 */
package app.match;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import res.AppStringIds;

import tv.tok.visselkobe.AppState;
import tv.tok.visselkobe.PageViewTracker;
import tv.tok.visselkobe.StringIds;
import tv.tok.visselkobe.ViewIds;
import tv.tok.visselkobe.core.ui.AppLanguageMapper;
import tv.tok.visselkobe.soldanor.Match;
import tv.tok.visselkobe.soldanor.MatchClient;
import tv.tok.visselkobe.soldanor.MatchComment;
import tv.tok.visselkobe.soldanor.MatchEvent;
import tv.tok.visselkobe.soldanor.MatchPlayer;
import tv.tok.visselkobe.soldanor.MatchListener;
import tv.tok.visselkobe.utils.StringUtils;

public class MatchAreaFragment extends ComponentFragment {

	private RelativeLayout container;

	private Match match = null;
	private MatchClient subscription;
	private String matchId;
	/**
	 * True between onStart and onStop; newly built child views read it to decide whether to start
	 * their own updates.
	 */
	private boolean started;
	private FragmentActivity activity;
	AppLanguageMapper navigator;

	private MatchView tabsView;
	private MatchDetailView matchDetailView;
	private String pendingTab;

	private class MatchAreaListener extends MatchListener.MatchListenerAdapter {

		@Override
		public void onMatch(Match match) {
			// Only a match that differs by equals triggers a rebuild, so repeated identical pushes
			// leave the views alone.
			if(MatchAreaFragment.this.match == null || !MatchAreaFragment.this.match.equals(match)) {
				MatchAreaFragment.this.match = match;
				MatchAreaFragment.this.updateContent();
			}
		}

		@Override
		public void onHomePlayers(MatchPlayer[] players) {}

		@Override
		public void onAwayPlayers(MatchPlayer[] players) {}

		@Override
		public void onEvents(MatchEvent[] events) {}

		@Override
		public void onComments(MatchComment[] comments) {}
	}

	private void updateContent() {
		AppState.currentMatch = match;
		if(match != null) {
			// showStats selects the tabbed view, otherwise the detail view; switching stops or
			// unsubscribes the old child when started, removes it, and adds the other at full size
			// (-1 is MATCH_PARENT).
			if(match.showStats) {
				if(matchDetailView != null) {
					if(started)
						matchDetailView.unsubscribe();

					removeDetailView();
				}

				if(tabsView == null) {
					tabsView = new MatchView(activity, getChildFragmentManager(), matchId, navigator, getViewLifecycleOwner());

					if(started)
						tabsView.startUpdates();

					container.addView(tabsView, new RelativeLayout.LayoutParams(-1, -1));
				}

				// Cleared before selectTab so the now non-null tabsView handles the tab directly
				// instead of queuing it again.
				if(pendingTab != null) {
					String tab = pendingTab;
					pendingTab = null;
					selectTab(tab);
				}
			} else {
				if(tabsView != null) {
					if(started)
						tabsView.stopUpdates();

					container.removeView(tabsView);
					tabsView = null;
				}

				if(matchDetailView == null) {
					matchDetailView = new MatchDetailView(activity, matchId, navigator, getViewLifecycleOwner());

					if(started)
						matchDetailView.subscribe();

					container.addView(matchDetailView, new RelativeLayout.LayoutParams(-1, -1));
				}
			}
		} else
		{
			if(matchDetailView != null)
				removeDetailView();

			if(tabsView != null)
			{
				container.removeView(tabsView);
				tabsView = null;
			}
		}
	}

	private void removeDetailView()
	{
		container.removeView(matchDetailView);
		matchDetailView = null;
	}

	@Override
	public String getTitle(Context context) {
		return context.getString(AppStringIds.matchAreaTitle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		PageViewTracker.trackPageView("MatchAreaViewController");
		activity = getActivity();
		matchId = getContentId();

		if(!TextUtils.isEmpty(matchId))
			subscription = new MatchClient(activity, matchId, new MatchAreaListener());

		View view = inflater.inflate(StringIds.matchAreaLayout, container, false);
		this.container = view.findViewById(ViewIds.matchAreaContainer);

		// The match field survives view recreation, so a match received earlier rebuilds its child
		// view here; with no match yet, nothing is added.
		updateContent();

		getArguments();

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The children belonged to the destroyed layout; dropping them lets the next onCreateView
		// build fresh ones.
		tabsView = null;
		matchDetailView = null;
	}

	@Override
	public void onStart() {
		super.onStart();

		started = true;

		if(tabsView != null) 
			tabsView.startUpdates();

		if(matchDetailView != null)
			matchDetailView.subscribe();

		if(subscription != null)
			subscription.connect();
	}

	@Override
	public void onStop() {
		super.onStop();

		started = false;

		if(subscription != null)
			subscription.disconnect();

		if(tabsView != null) 
			tabsView.stopUpdates();

		if(matchDetailView != null)
			matchDetailView.unsubscribe();
	}

	public void selectTab(String tabId) {
		if(StringUtils.isEmpty(tabId))
			return;

		// Only the last request is kept; for example selectTab("commentary") then
		// selectTab("teams") before the match arrives ends in showLineups.
		if(match == null || tabsView == null) {
			pendingTab = tabId;
		} else if("teams".equals(tabId) || "summary".equals(tabId)) {
			tabsView.showLineups();
		} else if("commentary".equals(tabId)) {
			tabsView.showCommentary();
		} else {
			if(!StringUtils.isEmpty(tabId))
				tabsView.selectWidget(tabId);
		}
	}
}
