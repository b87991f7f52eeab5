/*
 * Renders one match's summary: team names and logos, kick-off time, competition, match day,
 * stadium and optional ticket and programme buttons. The view keeps its own MatchClient; subscribe
 * and unsubscribe connect it, and its listener stores each changed Match and calls updateViews.
 * Display strings go through textResolver, which the constructor lets the navigator replace for
 * the given lifecycle owner, and each replacement redraws the view. updateViews reads everything
 * from the current match, so it can run again at any time.
 */
package app.match;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import res.AppStringIds;

import tv.tok.visselkobe.AppState;
import tv.tok.visselkobe.StringIds;
import tv.tok.visselkobe.ThemeIds;
import tv.tok.visselkobe.ViewIds;
import tv.tok.visselkobe.core.ui.AppLanguageMapper;
import tv.tok.visselkobe.core.ui.IdentityStringResolver;
import tv.tok.visselkobe.core.ui.StringResolver;
import tv.tok.visselkobe.soldanor.Match;
import tv.tok.visselkobe.soldanor.MatchClient;
import tv.tok.visselkobe.soldanor.MatchComment;
import tv.tok.visselkobe.soldanor.MatchEvent;
import tv.tok.visselkobe.soldanor.MatchPlayer;
import tv.tok.visselkobe.soldanor.StringPair;
import tv.tok.visselkobe.ui.activities.WebActivity;
import tv.tok.visselkobe.ui.sharedviews.ImageView;
import tv.tok.visselkobe.utils.ResponseParser;
import tv.tok.visselkobe.utils.StringUtils;

@SuppressLint("ViewConstructor")
public class MatchDetailView extends FrameLayout {

	private final Context context;
	/**
	 * Patterns come from string resources and the locale from AppState.languageCode, both read
	 * once at construction.
	 */
	private final SimpleDateFormat timeFormat;
	private final SimpleDateFormat dateFormat;
	private final SimpleDateFormat offsetTimeFormat;

	private Match match;
	private MatchClient liveSubscription;
	/**
	 * Used until the navigator delivers a resolver; each later resolver triggers a full redraw.
	 */
	private StringResolver textResolver = IdentityStringResolver.Instance;

	public MatchDetailView(Context context, String matchId, AppLanguageMapper navigator, LifecycleOwner viewLifecycleOwner) {
		super(context);

		this.context = context;
		this.timeFormat = new SimpleDateFormat(context.getString(AppStringIds.matchTimeFormat), new Locale(AppState.languageCode));
		this.dateFormat = new SimpleDateFormat(context.getString(AppStringIds.matchDateFormat), new Locale(AppState.languageCode));
		this.offsetTimeFormat = new SimpleDateFormat(context.getString(AppStringIds.offsetTimeFormat), new Locale(AppState.languageCode));

		// With an empty match id there is no client, so subscribe and unsubscribe do nothing and
		// no match ever arrives.
		if(!TextUtils.isEmpty(matchId))
			this.liveSubscription = new MatchClient(context, matchId, new MatchListener());

		LayoutInflater.from(context).inflate(StringIds.matchDetailLayout, this, true);

		// setTextResolver is handed to bindLife, so text is resolved again whenever a new resolver
		// is delivered.
		navigator.bindLife(viewLifecycleOwner, this::setTextResolver);
	}
	
	private void setTextResolver(StringResolver resolver) {
		textResolver = resolver;
		updateViews();
	}

	private void onHelpClicked(StringPair postData, View view) {
		openWebPage(postData.second, context.getString(ThemeIds.buyTicketTitle));
	}

	private void onInfoClicked(StringPair postData, View view) {
		openWebPage(postData.second, context.getString(ThemeIds.matchProgramTitle));
	}

	/**
	 * Keeps resolver lookups and isEmpty checks from seeing null.
	 */
	private String nonNull(String s) {
		return s != null ? s : "";
	}
	
	private void updateViews() {
		View view = findViewById(ViewIds.matchInfoContainer);
		ImageView homeLogoView = (ImageView)findViewById(ViewIds.homeLogo);
		ImageView awayLogoView = (ImageView)findViewById(ViewIds.awayLogo);
		TextView homeTeamView = (TextView)findViewById(ViewIds.homeTeamName);
		TextView awayTeamView = (TextView)findViewById(ViewIds.awayTeamName);
		TextView timeView = (TextView)findViewById(ViewIds.matchTime);
		TextView competitionView = (TextView)findViewById(ViewIds.competition);
		TextView matchDayView = (TextView)findViewById(ViewIds.matchDay);
		TextView stadiumView = (TextView)findViewById(ViewIds.stadium);
		TextView timePlusOneView = (TextView)findViewById(ViewIds.offsetTime);
		Button buyTicketButton = (Button)findViewById(ViewIds.buyTicketButton);
		Button programButton = (Button)findViewById(ViewIds.programButton);

		StringPair buyTicketInfo = null;
		StringPair programInfo = null;

		// With no match the info container is hidden and texts cleared; logos and buttons keep
		// whatever they last showed.
		if(match == null) {
			view.setVisibility(INVISIBLE);
			homeTeamView.setText("");
			awayTeamView.setText("");
			timeView.setText("");
			competitionView.setText("");
			matchDayView.setText("");
			stadiumView.setText("");
			timePlusOneView.setText("");
		} else {
			view.setVisibility(VISIBLE);
			// An empty logo URL skips loading, leaving the previous image in place.
			if (!TextUtils.isEmpty(match.homeLogoURL))
				Glide.with(homeLogoView).load(match.homeLogoURL).into(homeLogoView);

			if (!TextUtils.isEmpty(match.awayLogoURL))
				Glide.with(awayLogoView).load(match.awayLogoURL).into(awayLogoView);

			homeTeamView.setText(textResolver.get(nonNull(match.homeName)));
			awayTeamView.setText(textResolver.get(nonNull(match.awayName)));

			// A TBD match shows only the date, then the prefix and the TBD text, and clears the
			// offset time.
			if (match.isTbd()) {
				String mDataFormat = dateFormat.format(match.datetime);
				String time = StringUtils.toDisplayText(mDataFormat) + " " + context.getString(ThemeIds.timeTbdPrefix) + " " + context.getString(AppStringIds.timeTbd);
				timeView.setText(time);
				timePlusOneView.setText("");
			} else if (match.datetime != null){
				timeView.setText(StringUtils.toDisplayText(timeFormat.format(match.datetime)));

				// 7200000 ms is two hours, so a datetime of 19:00 appears as 17:00 in the offset
				// label, formatted with offsetTimeFormat.
				Date timePlusOne = new Date(match.datetime.getTime() - 7200000);
				timePlusOneView.setText(context.getString(AppStringIds.offsetTimeLabel, offsetTimeFormat.format(timePlusOne)));
			} else {
				timeView.setText("");
				timePlusOneView.setText("");
			}

			// Each optional field is set to GONE when missing or empty, so it takes no space in
			// the layout.
			String competition = nonNull(match.competition);
			if (competition.isEmpty()) {
				competitionView.setVisibility(GONE);
			} else {
				competitionView.setText(textResolver.get(competition));
				competitionView.setVisibility(VISIBLE);
			}

			String matchDay = nonNull(match.matchDay);
			if (matchDay.isEmpty()) {
				matchDayView.setVisibility(GONE);
			} else {
				matchDayView.setText(textResolver.get(matchDay));
				matchDayView.setVisibility(VISIBLE);
			}

			String stadium = nonNull(match.stadium);
			if (stadium.isEmpty()) {
				stadiumView.setVisibility(GONE);
			} else {
				stadiumView.setText(textResolver.get(stadium));
				stadiumView.setVisibility(VISIBLE);
			}

			if(!StringUtils.isEmpty(match.customData)) {
				List<StringPair> banners = ResponseParser.parseBanners(match.customData);
				
				if(!banners.isEmpty()) {
					// Only two banner keys are used and others are ignored; when a key repeats,
					// the last qualifying banner wins.
					for (StringPair banner : banners) {
						switch (banner.first) {
							case "ticket_type": {
								// The ticket button is offered only when the home team id equals
								// the club's configured team id and the banner has a value.
								if (match.homeId != null && match.homeId.equals(context.getString(ThemeIds.clubTeamId)) && !StringUtils.isEmpty(banner.second))
									buyTicketInfo = banner;
								break;
							}

							case "match_program_type": {
								if (!StringUtils.isEmpty(banner.second))
									programInfo = banner;
								break;
							}
						}
					}
				}
				
				// postData is a final copy so the anonymous listener can capture it; clicking
				// opens banner.second in WebActivity.
				if (buyTicketInfo != null) {
					final StringPair postData = buyTicketInfo;
					buyTicketButton.setVisibility(VISIBLE);
					buyTicketButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							onHelpClicked(postData, v);
						}
					});
				} else {
					buyTicketButton.setVisibility(GONE);
				}
	
				if (programInfo != null) {
					final StringPair postData = programInfo;
					programButton.setVisibility(VISIBLE);
					programButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							onInfoClicked(postData, v);
						}
					});
				} else {
					programButton.setVisibility(GONE);
				}
			} else {
				// Without custom data both buttons are hidden.
				buyTicketButton.setVisibility(GONE);
				programButton.setVisibility(GONE);
			}
		}
	}
	
	private void openWebPage(String urlString, String title) {
		// Passes the address and title to WebActivity as the url and title extras.
		Intent intent = new Intent(context, WebActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", urlString);
		bundle.putString("title", title);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public void subscribe() {
		if(liveSubscription != null)
			liveSubscription.connect();
	}

	public void unsubscribe() {
		if(liveSubscription != null)
			liveSubscription.disconnect();
	}

	private class MatchListener extends tv.tok.visselkobe.soldanor.MatchListener.MatchListenerAdapter {

		@Override
		public void onMatch(Match match) {
			// Same change check as in MatchAreaFragment: an equal match does not redraw.
			if(MatchDetailView.this.match == null || !MatchDetailView.this.match.equals(match)) {
				MatchDetailView.this.match = match;
				updateViews();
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
}
