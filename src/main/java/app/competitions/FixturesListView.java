/*
 * Lists fixtures in a recycler view, adds an optional banner card as the last row, and switches
 * between loading, empty and list states. update() stores the new fixtures, banner and string
 * resolver, then diffs the previous three against the new ones and dispatches the changes to the
 * adapter, which reads those same fields. Fixture rows format kickoff date and time with patterns
 * from string resources in the app language. They pass team and status text through the resolver
 * and report the row's match key to the click listener. Tapping the banner opens its link in an
 * outside viewer or in the in-app web screen.
 */
package app.competitions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapters.BindingViewHolder;
import androidx.viewbinding.ViewBinding;
import app.binding.ConstraintCardBinding;
import res.AppStringIds;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Objects;

import tv.tok.visselkobe.AppState;
import tv.tok.visselkobe.LayoutIds;
import tv.tok.visselkobe.StringIds;
import tv.tok.visselkobe.ViewIds;
import tv.tok.visselkobe.core.ui.IdentityStringResolver;
import tv.tok.visselkobe.core.ui.StringResolver;
import tv.tok.visselkobe.soldanor.FixturesEntry;
import tv.tok.visselkobe.soldanor.MatchStatus;
import tv.tok.visselkobe.model.ScheduleBannerResponse;
import tv.tok.visselkobe.ui.activities.WebActivity;
import tv.tok.visselkobe.ui.sharedviews.ImageView;
import tv.tok.visselkobe.ui.sharedviews.TextView;
import tv.tok.visselkobe.utils.LocalizedText;
import tv.tok.visselkobe.utils.NullSafeUtils;
import tv.tok.visselkobe.utils.StringUtils;

public class FixturesListView extends FrameLayout {

    private Context context;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    /**
     * Null means still loading and an empty array means no matches; both the adapter and the diff
     * read this field.
     */
    private FixturesEntry[] fixtures;
    /**
     * Optional banner shown after the fixtures; null removes that row.
     */
    private ScheduleBannerResponse.ScheduleBanner banner;
    private ViewGroup root;
    private RecyclerView recyclerView;
    private FixturesAdapter adapter;
    private OnMatchClickListener listener;
    /**
     * Resolves team, match-day, competition and status text; it is the identity resolver until
     * update supplies another.
     */
    private StringResolver translations;

    public FixturesListView(Context context) {
        super(context);
        this.translations = IdentityStringResolver.Instance;
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;

        // Both formats take their pattern from string resources and the language code current at
        // construction, so a later language change does not affect them.
        this.dateFormat = new SimpleDateFormat(
                this.context.getString(StringIds.fixture_date_format),
                new Locale(AppState.languageCode));

        this.timeFormat = new SimpleDateFormat(
                this.context.getString(StringIds.fixture_time_format),
                new Locale(AppState.languageCode));

        this.adapter = new FixturesAdapter();

        // Inflates attached to this frame, so the returned root is this view and later lookups
        // search the inflated children.
        this.root = (ViewGroup) LayoutInflater.from(this.context).inflate(LayoutIds.view_fixtures_list, this);
        this.recyclerView = root.findViewById(ViewIds.fixtures_recycler);
        this.recyclerView.setAdapter(this.adapter);
    }

    /**
     * Captures the old fixtures, banner and resolver before overwriting them so the diff can
     * compare before and after. A null array shows the loading indicator and an empty one shows
     * the empty message. For example, going from null with no banner to three fixtures and a
     * banner gives an old size of 0 and a new size of 4, so the diff reports four inserted rows.
     */
    public void update(FixturesEntry[] fixtures, ScheduleBannerResponse.ScheduleBanner banner, StringResolver translations) {
        FixturesEntry[] previousFixtures = this.fixtures;
        ScheduleBannerResponse.ScheduleBanner previousBanner = this.banner;
        StringResolver previousTranslations = this.translations;

        this.fixtures = fixtures;
        this.banner = banner;
        this.translations = translations;

        if (this.root != null) {
            if (fixtures != null) {
                root.findViewById(ViewIds.fixtures_loading).setVisibility(View.INVISIBLE);
                if (this.fixtures.length > 0) {
                    root.findViewById(ViewIds.fixtures_empty).setVisibility(View.INVISIBLE);
                    this.recyclerView.setVisibility(View.VISIBLE);
                } else {
                    root.findViewById(ViewIds.fixtures_empty).setVisibility(View.VISIBLE);
                    this.recyclerView.setVisibility(View.INVISIBLE);
                }
            } else {
                root.findViewById(ViewIds.fixtures_loading).setVisibility(View.VISIBLE);
                root.findViewById(ViewIds.fixtures_empty).setVisibility(View.INVISIBLE);
                this.recyclerView.setVisibility(View.INVISIBLE);
            }

            // The diff runs on the calling thread, and by the time updates are dispatched the
            // adapter already reads the new fields.
            DiffUtil.calculateDiff(new FixturesDiffCallback(previousFixtures, fixtures, previousBanner, banner, previousTranslations, this.translations)).dispatchUpdatesTo(this.adapter);
        }
    }

    /**
     * Positions 0 to n-1 are fixtures and position n is the banner when present; view type 1 marks
     * the banner card.
     */
    private class FixturesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        // The banner, if any, comes right after the last fixture.
        @Override
        public int getItemViewType(int position) {
            // With null or empty fixtures this makes position 0 the banner row.
            int fixtureCount = fixtures != null ? fixtures.length : 0;
            if (position == fixtureCount) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new BindingViewHolder<>(ConstraintCardBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
            } else {
                return new FixtureViewHolder(parent);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The row kind is chosen from the holder's class, which onCreateViewHolder picked from
            // the view type.
            if (holder instanceof FixtureViewHolder) {
                ((FixtureViewHolder) holder).populate(fixtures[position]);
            } else if (holder instanceof BindingViewHolder) {
                ViewBinding binding = ((BindingViewHolder) holder).binding;
                if (binding instanceof ConstraintCardBinding) {
                    ConstraintCardBinding cardBinding = ((ConstraintCardBinding) binding);
                    // Both groups are set on every bind because a recycled card keeps whatever
                    // visibility it had before.
                    cardBinding.bannerGroup.setVisibility(banner == null ? View.GONE : View.VISIBLE);
                    cardBinding.emptyGroup.setVisibility(banner != null ? View.GONE : View.VISIBLE);
                    NullSafeUtils.ifPresent(banner, banner -> loadBanner(cardBinding, banner));
                    // The click handler reads the banner field at tap time, so it opens whichever
                    // banner is set then, not necessarily the one bound.
                    cardBinding.bannerImage.setOnClickListener(v -> onBannerClick(cardBinding, v));
                }
            }
        }

        private void onBannerClick(ConstraintCardBinding cardBinding, View v) {
            NullSafeUtils.ifPresent(banner, banner -> openBanner(cardBinding, banner));
        }

        private static void loadBanner(ConstraintCardBinding cardBinding, ScheduleBannerResponse.ScheduleBanner banner) {
            Glide.with(cardBinding.bannerImage)
                .load(banner.bannerURL)
                .into(cardBinding.bannerImage);
        }

        /**
         * External destinations go to the system viewer through ACTION_VIEW. Others open the
         * in-app web screen with the URL and a title picked by pickByLocale from destinationTitle
         * and destinationTitleEN.
         */
        private static void openBanner(ConstraintCardBinding cardBinding, ScheduleBannerResponse.ScheduleBanner banner) {
            Context context = cardBinding.bannerImage.getContext();
            if (banner.destinationExternal) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.destinationURL));
                ContextCompat.startActivity(context, intent, null);
            } else {
                Intent intent = new Intent(context, WebActivity.class);
                Bundle extras = new Bundle();
                extras.putString("url", banner.destinationURL);
                String str = LocalizedText.pickByLocale(banner.destinationTitle, banner.destinationTitleEN);
                extras.putString("title", str);
                intent.putExtras(extras);
                ContextCompat.startActivity(context, intent, extras);
            }
        }

        @Override
        public int getItemCount() {
            // Fixtures plus one row for the banner; for example, 5 fixtures and a banner give 6
            // rows.
            int itemCount = fixtures != null ? fixtures.length : 0;
            if (banner != null) {
                itemCount += 1;
            }
            return itemCount;
        }

    }

    /**
     * Holds one fixture row's views plus the match key of the fixture last bound, which a tap on
     * the row reports.
     */
    private class FixtureViewHolder extends RecyclerView.ViewHolder {
        private final TextView dateText;
        private final TextView timeText;
        private final ImageView homeLogo;
        private final ImageView awayLogo;
        private final TextView homeName;
        private final TextView awayName;
        private final TextView scoreText;
        private final TextView matchDayText;
        private final TextView competitionText;
        private final TextView statusText;
        private final TextView pkScoreText;
        /**
         * Reset on each populate, so a recycled row reports the key of the fixture it now shows.
         */
        private String matchKey;

        private FixtureViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(FixturesListView.this.context).inflate(LayoutIds.item_fixture, parent, false));
            this.dateText = (TextView) this.itemView.findViewById(ViewIds.fixture_date);
            this.timeText = (TextView) this.itemView.findViewById(ViewIds.fixture_time);
            this.homeLogo = (ImageView) this.itemView.findViewById(ViewIds.fixture_home_logo);
            this.awayLogo = (ImageView) this.itemView.findViewById(ViewIds.fixture_away_logo);
            this.homeName = (TextView) this.itemView.findViewById(ViewIds.fixture_home_name);
            this.awayName = (TextView) this.itemView.findViewById(ViewIds.fixture_away_name);
            this.scoreText = (TextView) this.itemView.findViewById(ViewIds.fixture_score);
            this.matchDayText = (TextView) this.itemView.findViewById(ViewIds.fixture_match_day);
            this.competitionText = (TextView) this.itemView.findViewById(ViewIds.fixture_competition);
            this.statusText = (TextView) this.itemView.findViewById(ViewIds.fixture_status);
            this.itemView.setOnClickListener(this::onItemClick);
            this.pkScoreText = (TextView) this.itemView.findViewById(ViewIds.fixture_pk_score);
        }

        @SuppressLint("SetTextI18n")
        private void populate(FixturesEntry match) {
            // Date and time are both blank without a kickoff time, and a match with a time that
            // isTBD shows the to-be-determined text instead of the clock time.
            dateText.setText(match.kickOffTimeUTC != null ? dateFormat.format(match.kickOffTimeUTC) : "");
            if (match.kickOffTimeUTC != null) {
                if (match.isTBD()) {
                    timeText.setText(context.getString(AppStringIds.matches_to_be_determined));
                } else {
                    timeText.setText(timeFormat.format(match.kickOffTimeUTC));
                }
            } else {
                timeText.setText("");
            }
            Glide.with(homeLogo).load(match.homeTeamLogoURL).into(homeLogo);
            Glide.with(awayLogo).load(match.awayTeamLogoURL).into(awayLogo);
            homeName.setText(translations.get(orEmpty(match.homeTeamName)));
            awayName.setText(translations.get(orEmpty(match.awayTeamName)));
            matchDayText.setText(translations.get(orEmpty(match.matchDay)));
            competitionText.setText(translations.get(orEmpty(match.competition)));
            // Hidden first so a recycled row never keeps a penalty score from an earlier fixture;
            // it reappears only after a pre-match status and when both penalty scores are
            // non-empty.
            pkScoreText.setVisibility(View.GONE);

            if (MatchStatus.isPreMatch(match.status)) {
                scoreText.setText("-");
            } else {
                // Example: home 2 and away 1 give "2 - 1", and penalty scores 4 and 3 add "4 PK 3"
                // below it.
                scoreText.setText(match.homeScore + " - " + match.awayScore);

                if (!StringUtils.isEmpty(match.homePkScore) && !StringUtils.isEmpty(match.awayPkScore)) {
                    pkScoreText.setText(match.homePkScore + " PK " + match.awayPkScore);
                    pkScoreText.setVisibility(View.VISIBLE);
                } else {
                    pkScoreText.setVisibility(View.GONE);
                }
            }

            statusText.setText(translations.get(orEmpty(match.localizedStatus)));

            // For these three statuses the score is hidden whatever text was set above, leaving
            // the status text as the visible result.
            if (match.status != null && (match.status.equals("SUSPENDED") || match.status.equals("ABANDONED") || match.status.equals("POSTPONED"))) {
                scoreText.setVisibility(View.GONE);
            } else {
                scoreText.setVisibility(View.VISIBLE);
            }

            matchKey = match.matchKey;
        }

        private void onItemClick(View view) {
            if (listener != null && matchKey != null) {
                listener.onMatchClick(matchKey);
            }
        }

    }

    /**
     * Treats the banner as one extra trailing item in both the old and new lists. Items match when
     * equals holds. Contents match only if the very same object is present and the resolver did
     * not change, so a new resolver rebinds every matched row.
     */
    private static class FixturesDiffCallback extends DiffUtil.Callback {
        private final FixturesEntry[] oldFixtures;
        private final FixturesEntry[] newFixtures;
        private final ScheduleBannerResponse.ScheduleBanner oldBanner;
        private final ScheduleBannerResponse.ScheduleBanner newBanner;
        private final StringResolver oldTranslations;
        private final StringResolver newTranslations;
        public FixturesDiffCallback(FixturesEntry[] oldFixtures, FixturesEntry[] newFixtures, ScheduleBannerResponse.ScheduleBanner oldBanner, ScheduleBannerResponse.ScheduleBanner banner, StringResolver oldTranslations, StringResolver translations) {
            this.oldFixtures = oldFixtures;
            this.newFixtures = newFixtures;
            this.oldBanner = oldBanner;
            this.newBanner = banner;
            this.oldTranslations = oldTranslations;
            this.newTranslations = translations;
        }

        // Positions past the fixtures map to the banner.
        private Object itemAt(FixturesEntry[] array, ScheduleBannerResponse.ScheduleBanner banner, int position) {
            if (array != null && array.length > position) {
                return array[position];
            }
            return banner;
        }

        @Override
        public int getOldListSize() {
            return (oldFixtures == null ? 0 : oldFixtures.length) + (oldBanner == null ? 0 : 1);
        }

        @Override
        public int getNewListSize() {
            return (newFixtures == null ? 0 : newFixtures.length) + (newBanner == null ? 0 : 1);
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return Objects.equals(itemAt(oldFixtures, oldBanner, oldItemPosition), itemAt(newFixtures, newBanner, newItemPosition));
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            Object oldItem = itemAt(oldFixtures, oldBanner, oldItemPosition);
            Object newItem = itemAt(newFixtures, newBanner, newItemPosition);
            // Reference comparison: an equal but newly built entry counts as changed and is
            // rebound.
            return oldTranslations == newTranslations && oldItem == newItem;
        }
    }

    public void setListener(OnMatchClickListener listener) {
        this.listener = listener;
    }

    /**
     * Gives the resolver an empty string in place of a null field.
     */
    private String orEmpty(String str) {
        return str == null ? "" : str;
    }

    public interface OnMatchClickListener {
        void onMatchClick(String matchKey);
    }

}
