/*
 * Shows the user's tickets in a paged list, fetching 20 per request through a Volley queue that
 * runs only between onStart and onStop. The first page loads on the first start and on
 * swipe-to-refresh. Reaching the bottom of the list requests the next page while canLoadMore
 * holds. Fixtures are loaded separately; once they arrive, a ticket whose start day matches a
 * fixture's kickoff day shows the two team logos. currentPage, totalCount and isLoading are shared
 * by the scroll, refresh, success, error and retry paths, and new lists reach the adapter through
 * updateTickets, which diffs against the adapter's current tickets and fixtures.
 */
package tv.tok.visselkobe.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import common.DateParser;
import fixtures.FixturesLoader;

import resources.AppStringIds;

import tv.tok.visselkobe.ViewIds;
import tv.tok.visselkobe.StringIds;
import tv.tok.visselkobe.PageViewTracker;
import tv.tok.visselkobe.soldanor.FixturesEntry;
import tv.tok.visselkobe.model.Tickets;
import tv.tok.visselkobe.remote.ticket.RequestError;
import tv.tok.visselkobe.remote.ticket.RequestErrorDialog;
import tv.tok.visselkobe.remote.ticket.TicketApi;
import tv.tok.visselkobe.remote.ticket.TicketRequest;
import tv.tok.visselkobe.ui.activities.mypage.MyPageActivity;
import tv.tok.visselkobe.ui.activities.ticketdetail.TicketDetailActivity;
import tv.tok.visselkobe.ui.sharedviews.ImageView;
import tv.tok.visselkobe.ui.sharedviews.TextView;
import tv.tok.visselkobe.utils.OptionalList;
import app.ui.adapters.SimpleViewHolder;

public class TicketListActivity extends BaseActivity {

    private RequestQueue requestQueue;

    private FixturesLoader fixturesLoader;
    private SwipeRefreshLayout refreshLayout;
    private TicketAdapter ticketAdapter;

    /**
     * Null until onFixturesLoaded runs, then handed to the adapter by updateTickets.
     */
    private FixturesEntry[] fixtures;

    /**
     * 1-based number of the last requested page. The scroll listener raises it before fetching,
     * and onFetchError lowers it again when that fetch fails.
     */
    private int currentPage = 1;
    /**
     * Server-reported total number of tickets, used by canLoadMore to tell whether more pages
     * exist.
     */
    private int totalCount = 0;

    /**
     * Set after the first successful load so onStart does not refetch when the screen comes back
     * from the background.
     */
    private boolean hasLoaded = false;
    /**
     * True while a request is queued. fetchTickets ignores calls while it is set, so scroll,
     * refresh and retry cannot overlap.
     */
    private boolean isLoading = false;

    public void back(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PageViewTracker.trackPageView("MyTickesListViewController");

        setContentView(StringIds.activity_ticket_list);

        requestQueue = Volley.newRequestQueue(this);

        // Fixture loading starts once per activity and is stopped in onDestroy.
        fixturesLoader = new FixturesLoader(this, this::onFixturesLoaded);
        fixturesLoader.start();

        View listView = findViewById(ViewIds.ticket_list);

        // The adapter asks canLoadMore whenever it binds the footer, so the footer is visible only
        // while another page can be fetched.
        ticketAdapter = new TicketAdapter(this::canLoadMore);

        ((RecyclerView) listView).setAdapter(ticketAdapter);
        ((RecyclerView) listView).addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(1) is false once the list cannot scroll further down,
                // meaning the user has reached the end.
                if (!recyclerView.canScrollVertically(1)) {
                    // Example: with totalCount 45, 40 tickets shown and no load running,
                    // currentPage goes from 2 to 3 and that page is appended.
                    if (canLoadMore()) {
                        currentPage += 1;
                        fetchTickets(false);
                    }
                }
            }
        });

        refreshLayout = findViewById(ViewIds.swipe_refresh);
        refreshLayout.setOnRefreshListener(this::onRefresh);

        findViewById(ViewIds.back_button).setOnClickListener(this::back);
        findViewById(ViewIds.my_page_button).setOnClickListener(this::onMyTicketsClicked);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        fixturesLoader.stop();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The queue is started here and stopped in onStop, so requests are only processed while
        // the screen is visible.
        if (requestQueue != null) {
            requestQueue.start();

            // Only load the list once per screen opening
            if (!hasLoaded) {
                fetchTickets(true);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    private void onRefresh() {
        // A refresh during a running load is dropped and the spinner stopped at once, since
        // fetchTickets would ignore it anyway.
        if (isNotLoading()) {
            fetchTickets(true);
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    private void onMyTicketsClicked(View v) {
        PageViewTracker.forElement("MyTickets", "Mypage")
                .send();

        startActivity(new Intent(this, MyPageActivity.class));
        // This list is closed so going back from My Page does not return here.
        finish();
    }

    private void fetchTickets(boolean cleanList) {
        if (isNotLoading()) {
            // A clean load always restarts at page 1; a page load uses the page the caller already
            // set.
            if (cleanList) {
                currentPage = 1;
            }

            // Page size is 20. Both callbacks receive cleanList so they know whether to replace or
            // append.
            TicketRequest req = TicketApi.getTicketList(
                    this,
                    currentPage,
                    20,
                    (res) -> onTicketsLoaded(cleanList, res),
                    (res) -> onFetchError(cleanList, res)
            );

            // If no request could be built, nothing is queued and isLoading stays false, so the
            // next scroll or refresh can try again.
            if (req != null) {
                isLoading = true;
                if (cleanList) {
                    // The loading indicator is only shown for clean loads; appended pages rely on
                    // the footer row.
                    showEmptyView();
                }
                requestQueue.add(req);
            }
        }
    }

    private void onTicketsLoaded(boolean cleanList, Tickets res) throws Exception {
        if (!hasLoaded) {
            hasLoaded = true;
        }
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        // Updated on each response, so canLoadMore follows the server's current total.
        totalCount = res.totalTickets;

        List<Tickets.Ticket> models = new ArrayList<>();

        // Appending keeps the tickets already shown and adds this page after them. A clean load
        // first empties the adapter, so the diff below sees an empty old list and inserts every
        // row.
        if (!cleanList) {
            models.addAll(
                    ticketAdapter.tickets
            );
        } else {
            ticketAdapter.tickets.clear();
            ticketAdapter.notifyDataSetChanged();
        }

        models.addAll(res.tickets);

        updateTickets(models);

        // The empty notice depends on the combined list, so an empty later page does not show it
        // while earlier tickets exist.
        if (models.isEmpty()) {
            findViewById(ViewIds.no_tickets).setVisibility(View.VISIBLE);
        } else {
            findViewById(ViewIds.no_tickets).setVisibility(View.GONE);
        }
        isLoading = false;

        if (cleanList) {
            hideEmptyView();
        }
    }

    private void onFetchError(boolean cleanList, RequestError error) {
        isLoading = false;
        if (cleanList) {
            hideEmptyView();
        }
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        // A failed page load undoes the increment made by the scroll listener, so currentPage
        // again names the last page that loaded, and retryFetch adds it back. Example: page 3
        // fails, currentPage returns to 2, and a retry requests 3 again.
        if (!cleanList) {
            currentPage -= 1;
        }
        RequestErrorDialog.show(this, error, () -> retryFetch(cleanList));
    }

    private void retryFetch(boolean cleanList) {
        // The increment is skipped while a load runs, because fetchTickets will then do nothing
        // and the page must not advance without a request.
        if (!cleanList && isNotLoading()) {
            currentPage += 1;
        }
        fetchTickets(cleanList);
    }

    private void onFixturesLoaded(FixturesEntry[] entries) {
        fixtures = entries;
        // Diffs the current tickets again against the new fixtures. areContentsTheSame compares
        // matched fixtures, so only rows whose match changed are rebound.
        updateTickets(ticketAdapter.tickets);
    }

    private void updateTickets(List<Tickets.Ticket> tickets) {
        // The diff reads the adapter's current tickets and fixtures as the old state, so it must
        // run before they are replaced below.
        DiffUtil.DiffResult res = DiffUtil.calculateDiff(
                new TicketDiffCallback(ticketAdapter.tickets, tickets, ticketAdapter.fixtures, fixtures)
        );

        ticketAdapter.tickets = tickets;
        ticketAdapter.fixtures = fixtures;
        res.dispatchUpdatesTo(ticketAdapter);
        // The footer is rebound after every update so its height follows canLoadMore, which
        // depends on the new list size.
        ticketAdapter.notifyItemChanged(ticketAdapter.getItemCount() - 1);
    }

    private boolean canLoadMore() {
        // All three must hold: fewer tickets shown than the server total, no swipe refresh in
        // progress and no request running.
        return ticketAdapter.tickets.size() < totalCount
                && !refreshLayout.isRefreshing()
                && isNotLoading();
    }

    private boolean isNotLoading() {
        return !isLoading;
    }

    private void hideEmptyView() {
        findViewById(ViewIds.loading_indicator).setVisibility(View.GONE);
    }

    private void showEmptyView() {
        findViewById(ViewIds.loading_indicator).setVisibility(View.VISIBLE);
    }

    /**
     * Shows ticket rows followed by one footer row that is visible only while canLoadMore reports
     * more pages.
     */
    private static class TicketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        interface HasMoreCallback {
            boolean hasMore();
        }

        private final HasMoreCallback canLoadMoreCallback;

        private List<Tickets.Ticket> tickets = Collections.emptyList();

        private FixturesEntry[] fixtures;

        TicketAdapter(HasMoreCallback loadMoreCallback) {
            this.canLoadMoreCallback = loadMoreCallback;
        }

        @Override
        public int getItemCount() {
            // With no tickets there is no footer either, so an empty list shows zero rows.
            if (tickets.size() > 0) {
                // Add 1 for the "load more" footer
                return tickets.size() + 1;
            } else {
                return tickets.size();
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Position tickets.size() is the footer (type 0); every earlier position is a ticket
            // (type 1).
            if (position > tickets.size() - 1) {
                // The last item is the "load more" footer
                return 0;
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof TicketViewHolder && position < tickets.size() && position >= 0) {
                Tickets.Ticket model = tickets.get(position);
                ((TicketViewHolder) holder).bind(model, fixtures);

            } else if (holder instanceof SimpleViewHolder) {
                // The footer keeps its natural height while more pages can load and is collapsed
                // to zero height otherwise, instead of being removed from the adapter.
                if (canLoadMoreCallback != null && canLoadMoreCallback.hasMore()) {
                    ViewGroup.LayoutParams p = holder.itemView.getLayoutParams();
                    p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    holder.itemView.setLayoutParams(p);

                } else {
                    ViewGroup.LayoutParams p = holder.itemView.getLayoutParams();
                    p.height = 0; // Hide it by forcing a 0 height.
                    holder.itemView.setLayoutParams(p);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new TicketViewHolder(parent);
            } else {
                // Load more indication
                return new SimpleViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(StringIds.item_load_more, parent, false)
                );
            }
        }
    }

    private static class TicketViewHolder extends RecyclerView.ViewHolder {

        /**
         * These lookups run during field initialisation, after the super constructor has set
         * itemView to the inflated row.
         */
        private final TextView titleView = itemView.findViewById(ViewIds.ticket_title);
        private final ImageView homeLogoView = itemView.findViewById(ViewIds.home_logo);
        private final ImageView awayLogoView = itemView.findViewById(ViewIds.away_logo);
        private final TextView matchLabelView = itemView.findViewById(ViewIds.match_label);

        private final TextView subtitleView = itemView.findViewById(ViewIds.ticket_subtitle);
        private final TextView countView = itemView.findViewById(ViewIds.ticket_count);
        private final TextView timeView = itemView.findViewById(ViewIds.ticket_time);

        private final TextView monthView = itemView.findViewById(ViewIds.ticket_month);
        private final TextView dayView = itemView.findViewById(ViewIds.ticket_day);
        private final TextView weekdayView = itemView.findViewById(ViewIds.ticket_weekday);

        public TicketViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(StringIds.item_ticket, parent, false));
        }

        /**
         * Matches a ticket to a fixture by calendar day in the default time zone, ignoring the
         * time of day. Tickets without a second subtitle line never match, so they never show
         * logos. Any exception while formatting counts as no match.
         */
        private static boolean isSameDay(Tickets.Ticket ticket, Date o, FixturesEntry fd) {
            // Don't bother to check if no second line info.
            if (TextUtils.isEmpty(ticket.performanceSubtitle2)) {
                return false;
            }
            if (o == null) {
                return false;
            }

            DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            try {
                return Objects.equals(format.format(o), format.format(fd.kickOffTimeUTC));

            } catch (Exception ex) {
            }
            return false;
        }

        private void onTicketClicked(Tickets.Ticket ticket, View v) {
            PageViewTracker.forElement("MyTickets", "each")
                    .addParam("id", ticket.venueId + "")
                    .addParam("title", ticket.performanceSubtitle)
                    .send();

            // The detail screen is addressed by the formatted start time and the venue id.
            itemView.getContext().startActivity(
                    TicketDetailActivity.createVenueIntent(
                            itemView.getContext(),
                            DateParser.format(ticket.startOn),
                            ticket.venueId
                    )
            );
        }

        private void bind(final Tickets.Ticket ticket, final FixturesEntry[] fixtures) {
            if (ticket == null) {
                return;
            }
            final Date o = ticket.startOn;
            titleView.setText(ticket.performanceSubtitle);

            // A fixture on the same day as the ticket supplies the logos. With none, the logos and
            // match label are hidden, so a recycled row does not keep another ticket's logos.
            final FixturesEntry matched = (FixturesEntry) OptionalList.ofArray(fixtures)
                            .find(fd -> isSameDay(ticket, o, fd));

            if (matched != null) {
                Glide.with(homeLogoView).load(matched.homeTeamLogoURL).into(homeLogoView);
                Glide.with(awayLogoView).load(matched.awayTeamLogoURL).into(awayLogoView);
                homeLogoView.setVisibility(View.VISIBLE);
                awayLogoView.setVisibility(View.VISIBLE);
                matchLabelView.setVisibility(View.VISIBLE);
            } else {
                homeLogoView.setVisibility(View.GONE);
                awayLogoView.setVisibility(View.GONE);
                matchLabelView.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(ticket.performanceSubtitle2)) {
                subtitleView.setVisibility(View.GONE);
            } else {
                subtitleView.setText(ticket.performanceSubtitle2);
                subtitleView.setVisibility(View.VISIBLE);
            }

            // A count above one uses the plural string and any other count the singular one; both
            // get the count as their format argument.
            final int countTextId = ticket.ticketCount > 1 ? AppStringIds.ticket_count : AppStringIds.ticket_count_single;
            countView.setText(countView.getContext().getString(countTextId, ticket.ticketCount));

            // If any formatting throws, the date texts not yet set are left unchanged.
            try {
                final Locale defaultLocale = Locale.getDefault();

                timeView.setText(
                        timeView.getContext().getString(
                                AppStringIds.ticket_start_on,
                                new SimpleDateFormat("HH:mm", defaultLocale).format(o))
                );

                monthView.setText(new SimpleDateFormat("yyyy.MM", defaultLocale).format(o));
                dayView.setText(new SimpleDateFormat("dd", defaultLocale).format(o));
                weekdayView.setText(new SimpleDateFormat("(E)", defaultLocale).format(o));
            } catch (Exception ignored) {
            }

            itemView.setOnClickListener(v -> onTicketClicked(ticket, v));
        }
    }

    /**
     * Tells DiffUtil how the old and new ticket lists relate, and counts a change of matched
     * fixture as a content change.
     */
    private static class TicketDiffCallback extends DiffUtil.Callback {

        private final List<Tickets.Ticket> oldTickets;
        private final List<Tickets.Ticket> newTickets;

        private final FixturesEntry[] oldFixtures;
        private final FixturesEntry[] newFixtures;

        public TicketDiffCallback(List<Tickets.Ticket> oldTickets, List<Tickets.Ticket> newTickets, FixturesEntry[] oldFixtures, FixturesEntry[] newFixtures) {
            this.oldTickets = oldTickets;
            this.newTickets = newTickets;
            this.oldFixtures = oldFixtures;
            this.newFixtures = newFixtures;
        }

        @Override
        public int getOldListSize() {
            return oldTickets.size();
        }

        @Override
        public int getNewListSize() {
            return newTickets.size();
        }

        private static boolean isSameKickOff(SimpleDateFormat dateFormat, String s, FixturesEntry f) {
            return Objects.equals(dateFormat.format(f.kickOffTimeUTC), s);
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            Tickets.Ticket oldEntry = oldTickets.get(oldItemPosition);
            Tickets.Ticket newEntry = newTickets.get(newItemPosition);

            FixturesEntry oldFixture = null;
            FixturesEntry newFixture = null;

            // The fixture is looked up by start day on each side, so the same ticket with a newly
            // arrived fixture is reported as changed and rebound. If a start time is null, the
            // lookup stops at the exception and the fixtures not yet found stay null.
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

                final String oldDay = f.format(Objects.requireNonNull(oldEntry.startOn));
                oldFixture = (FixturesEntry) OptionalList.ofArray(oldFixtures)
                        .find(fixture -> isSameKickOff(f, oldDay, fixture));

                final String newDay = f.format(Objects.requireNonNull(newEntry.startOn));
                newFixture = (FixturesEntry) OptionalList.ofArray(newFixtures)
                        .find(fixture -> isSameKickOff(f, newDay, fixture));
            } catch (Exception ignored) {
            }

            return oldEntry.equals(newEntry) && Objects.equals(oldFixture, newFixture);
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            Tickets.Ticket oldEntry = oldTickets.get(oldItemPosition);
            Tickets.Ticket newEntry = newTickets.get(newItemPosition);

            // A ticket is the same item when it is the same object, or when it has the same start
            // time and venue id. Contents are compared separately in areContentsTheSame.
            return oldEntry == newEntry
                    || (Objects.equals(oldEntry.startOn, newEntry.startOn)
                            && Integer.valueOf(oldEntry.venueId).equals(newEntry.venueId));
        }
    }
}
